/*
 * Maps one account rule to a database row through JPA: a generated key plus a code, a name and a
 * description, each with plain accessors; the key has no setter.
 */
package draritor.va.core.entity.role;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * An account rule; its values are set per organization.
 */
@Entity
public class MasterRule {

	/**
	 * The database assigns this key on insert, so it stays null until the rule is first persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long masterRuleId;
	private String ruleCode;
	private String ruleName;
	private String description;

	public Long getMasterRuleId() {
		return masterRuleId;
	}

	public String getRuleCode() {
		return ruleCode;
	}

	public void setRuleCode(String ruleCode) {
		this.ruleCode = ruleCode;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
