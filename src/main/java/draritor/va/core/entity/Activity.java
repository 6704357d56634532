/*
 * A JPA entity for one activity-log entry, with an id from the database identity column and a
 * creation time stamped when the object is built. The seven-argument constructor fills every other
 * field, and the no-argument one serves JPA.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * An admin action recorded in the activity log.
 */
@Entity
public class Activity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long activityId;
	private String loginId;
	/**
	 * The reference and description columns are widened to 4000 characters.
	 */
	@Column(length = 4000)
	private String reference;
	private String module;
	@Column(length = 4000)
	private String description;
	private String approvalStatus;
	private String status;
	private String remark;
	/**
	 * The value is set when the object is constructed, so it records when the object was made, not
	 * when it was saved.
	 */
	private Date createdDate = new Date();

	public Activity() {
	}

	public Activity(String loginId, String reference, String module, String description, String approvalStatus, String status, String remark) {
		this.loginId = loginId;
		this.reference = reference;
		this.module = module;
		this.description = description;
		this.approvalStatus = approvalStatus;
		this.status = status;
		this.remark = remark;
	}
}
