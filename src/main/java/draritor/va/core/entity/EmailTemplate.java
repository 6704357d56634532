/*
 * A JPA entity for an e-mail template of an organization, with a subject, contents of up to 4000
 * characters and a type. The four-argument constructor fills those fields for a new template, and
 * the no-argument one serves JPA. The creation and update stamps are left to the setters, and
 * neither constructor sets them.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An e-mail template of an organization.
 */
@Entity
public class EmailTemplate {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long emailTemplateId;
	@ManyToOne
	private Organization organization;
	private String subject;
	/**
	 * The contents column is widened to 4000 characters.
	 */
	@Column(length = 4000)
	private String contents;
	/**
	 * The type is a free string, and this class does not check its values.
	 */
	private String type;
	/**
	 * The creator and updater are user ids, and no constructor sets them.
	 */
	private Long createdBy;
	private Date createdDate;
	private Long lastUpdateBy;
	private Date lastUpdateDate;

	public EmailTemplate() {
	}

	/** A new template of the organization. */
	public EmailTemplate(Organization organization, String subject, String contents, String type) {
		this.organization = organization;
		this.subject = subject;
		this.contents = contents;
		this.type = type;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setLastUpdateBy(Long lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
