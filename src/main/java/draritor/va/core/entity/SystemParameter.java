/*
 * A JPA entity that pairs a setting's code with its value, both as text, under a
 * database-generated key, with a getter and setter for each of the two.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A named setting of the system, such as MAX_ROW_PER_PAGE.
 */
@Entity
public class SystemParameter {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long systemParameterId;
	private String systemParameterCode;
	/**
	 * Held as text, so a numeric setting has to be parsed by whoever reads it.
	 */
	private String systemParameterValue;

	public String getSystemParameterCode() {
		return systemParameterCode;
	}

	public void setSystemParameterCode(String systemParameterCode) {
		this.systemParameterCode = systemParameterCode;
	}

	public String getSystemParameterValue() {
		return systemParameterValue;
	}

	public void setSystemParameterValue(String systemParameterValue) {
		this.systemParameterValue = systemParameterValue;
	}
}
