/*
 * A system function with a generated id, a code and a name, which roles collect through
 * FunctionGroup.
 */
package draritor.va.core.entity.role;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A function of the system a role can be given.
 */
@Entity
public class Function {

	/**
	 * Assigned on insert, with no setter.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long functionId;
	/**
	 * A code kept separate from the numeric id and from the display name.
	 */
	private String functionCode;
	private String name;

	public Long getFunctionId() {
		return functionId;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
