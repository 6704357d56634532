/*
 * A JPA entity for a country with an id from the database identity column, a code and a display
 * value. Unlike City, it has no parent link.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A country, the top of the country / province / city tree.
 */
@Entity
public class Country {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long countryId;
	/**
	 * The code is the short key, and the value is the text shown for it.
	 */
	private String countryCode;
	private String countryValue;

	public Long getCountryId() {
		return countryId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryValue() {
		return countryValue;
	}

	public void setCountryValue(String countryValue) {
		this.countryValue = countryValue;
	}
}
