/*
 * Finds account rules by exact code or name, pages them by code and name fragments, lists them all
 * by name, and stores them.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.service.exception.BusinessException;

/**
 * The account rules, searched by parts of their code and name.
 */
@Service("masterRuleService")
public class MasterRuleService extends CommonService {

	public MasterRule getMasterRuleByRuleCode(String ruleCode) {
		// Exact, case-sensitive match; the first row, or null when no rule holds the code.
		return first(query("select m from MasterRule m where m.ruleCode = :code", MasterRule.class, "code", ruleCode));
	}

	public MasterRule getMasterRuleByRuleName(String ruleName) {
		return first(query("select m from MasterRule m where m.ruleName = :name", MasterRule.class, "name", ruleName));
	}

	public void saveMasterRule(MasterRule rule) {
		store(rule);
	}

	public void updateMasterRule(MasterRule rule) {
		// Same as saveMasterRule: store updates when the rule has a key and inserts when it has
		// none.
		store(rule);
	}

	public List<MasterRule> searchMasterRule(String ruleCode, String ruleName, int offset, int limit) throws BusinessException {
		// Null criteria match every rule, since like turns null into a pattern of two wildcards.
		return page(query("select m from MasterRule m where lower(m.ruleCode) like :code and lower(m.ruleName) like :name order by m.ruleCode",
				MasterRule.class, "code", like(ruleCode), "name", like(ruleName)), offset, limit);
	}

	public List<MasterRule> getAllMasterRule() {
		return query("select m from MasterRule m order by m.ruleName", MasterRule.class).getResultList();
	}
}
