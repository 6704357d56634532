/*
 * A JPA entity for a currency with a code, a name and a description. Its identity-generated id has
 * no getter, so callers tell currencies apart by code.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A currency.
 */
@Entity
public class Currency {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long currencyId;
	/**
	 * The code and the name are stored separately, and this class checks neither.
	 */
	private String currencyCode;
	private String currencyName;
	private String description;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
