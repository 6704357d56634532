/*
 * An organization's SMS text with a type, linked many-to-one to its Organization. A convenience
 * getter reads the organization's id without needing a separate column.
 */
package draritor.va.core.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An SMS text of an organization.
 */
@Entity
public class SmsContent {

	/**
	 * Generated by the database, with neither a getter nor a setter.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long smsContentId;
	@ManyToOne
	private Organization organization;
	/**
	 * Limited to 4000 characters by the column definition.
	 */
	@Column(length = 4000)
	private String content;
	private String type;

	/**
	 * JPA needs a no-argument constructor to build instances when it loads rows.
	 */
	public SmsContent() {
	}

	/** A new SMS text of the organization. */
	public SmsContent(Organization organization, String content, String type) {
		// The id stays null until the entity is saved.
		this.organization = organization;
		this.content = content;
		this.type = type;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns null instead of throwing when no organization is set; for example, new
	 * SmsContent(null, "x", "t") gives null.
	 */
	public Long getOrganizationId() {
		return organization == null ? null : organization.getOrganizationId();
	}
}
