package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A code of a lookup group, such as a status or a user type, with its display value.
 */
@Entity
public class Lookup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long lookupId;
	private String lookupGroupCode;
	private String lookupCode;
	private String lookupValue;
	private String status;

	public Lookup() {
	}

	/** A lookup that is not stored, such as a sort option. */
	public Lookup(Long lookupId, String lookupGroupCode, String lookupCode, String lookupValue, String status) {
		this.lookupId = lookupId;
		this.lookupGroupCode = lookupGroupCode;
		this.lookupCode = lookupCode;
		this.lookupValue = lookupValue;
		this.status = status;
	}

	public Long getLookupId() {
		return lookupId;
	}

	public String getLookupGroupCode() {
		return lookupGroupCode;
	}

	public void setLookupGroupCode(String lookupGroupCode) {
		this.lookupGroupCode = lookupGroupCode;
	}

	public String getLookupCode() {
		return lookupCode;
	}

	public void setLookupCode(String lookupCode) {
		this.lookupCode = lookupCode;
	}

	public String getLookupValue() {
		return lookupValue;
	}

	public void setLookupValue(String lookupValue) {
		this.lookupValue = lookupValue;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
