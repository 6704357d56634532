/*
 * A role with a code and a name that holds a many-to-many set of Function entities. Users point to
 * it through User.functionGroup.
 */
package draritor.va.core.entity.role;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * A role: a group of functions given to users.
 */
@Entity
public class FunctionGroup {

	/**
	 * The database generates this id, and it has no setter.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long functionGroupId;
	private String functionGroupCode;
	private String name;
	/**
	 * The links are kept in a join table; the class has no setter, so the set is filled when the
	 * row is loaded.
	 */
	@ManyToMany
	private Set<Function> functions;

	public Long getFunctionGroupId() {
		return functionGroupId;
	}

	public String getFunctionGroupCode() {
		return functionGroupCode;
	}

	public void setFunctionGroupCode(String functionGroupCode) {
		this.functionGroupCode = functionGroupCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the entity's own set, so changes to it are persisted on flush.
	 */
	public Set<Function> getFunctions() {
		return functions;
	}
}
