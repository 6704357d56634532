/*
 * An allowed IP address for one organization, with a numeric type, a description and
 * created/updated audit fields. It holds data only, and the audit fields can be written but not
 * read through this class.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An IP address allowed to reach the system for an organization.
 */
@Entity
public class WhiteList {

	/**
	 * Generated by the database on insert, and read-only here.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long whitelistId;
	@ManyToOne
	private Organization organization;
	/**
	 * A Long code whose values are not checked here.
	 */
	private Long type;
	/**
	 * Stored as a String with no format check, so IPv4, IPv6 or any text is accepted.
	 */
	private String ipAddress;
	private String description;
	/**
	 * The audit fields are set-only; the creator and updater are raw user ids, not relations.
	 */
	private Date createdDate;
	private Long createdBy;
	private Date lastUpdateDate;
	private Long lastUpdateBy;

	public Long getWhitelistId() {
		return whitelistId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setLastUpdateBy(Long lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}
}
