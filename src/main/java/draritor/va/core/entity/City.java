/*
 * A JPA entity for a city with a code and a display value, belonging to one province. The province
 * link can be set but not read through this class.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A city of a province.
 */
@Entity
public class City {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long cityId;
	private String cityCode;
	private String cityValue;
	/**
	 * Many cities can point to the same province.
	 */
	@ManyToOne
	private Province province;

	public Long getCityId() {
		return cityId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityValue() {
		return cityValue;
	}

	public void setCityValue(String cityValue) {
		this.cityValue = cityValue;
	}

	public void setProvince(Province province) {
		this.province = province;
	}
}
