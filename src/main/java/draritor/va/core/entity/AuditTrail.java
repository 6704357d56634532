/*
 * A JPA entity for one audit record. It has setters only, so code that builds a record sets each
 * field, and the id comes from the database identity column.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A change of a record, with its data before and after, recorded for audit.
 */
@Entity
public class AuditTrail {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long auditTrailId;
	/**
	 * Unlike Activity, nothing defaults this date, so the caller sets it.
	 */
	private Date createdDate;
	private String actor;
	private String action;
	private String menu;
	/**
	 * The record's data before and after the change are stored as text of up to 4000 characters
	 * each.
	 */
	@Column(length = 4000)
	private String before;
	@Column(length = 4000)
	private String after;
	/**
	 * The organization is kept as a plain id, not a relation.
	 */
	private Long organizationId;

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public void setAfter(String after) {
		this.after = after;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}
}
