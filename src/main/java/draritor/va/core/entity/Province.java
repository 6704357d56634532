/*
 * A province row with a code, a display value and a many-to-one link to its Country.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A province of a country.
 */
@Entity
public class Province {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long provinceId;
	private String provinceCode;
	private String provinceValue;
	/**
	 * A foreign key to the country; it can be written only through setCountry and has no getter.
	 */
	@ManyToOne
	private Country country;

	public Long getProvinceId() {
		return provinceId;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceValue() {
		return provinceValue;
	}

	public void setProvinceValue(String provinceValue) {
		this.provinceValue = provinceValue;
	}

	/**
	 * Sets the owning country; pass a Country that is already managed or saved so the foreign key
	 * resolves.
	 */
	public void setCountry(Country country) {
		this.country = country;
	}
}
