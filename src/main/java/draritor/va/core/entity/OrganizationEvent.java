/*
 * An organization event with a code, a name and a start and end date, linked many-to-one to its
 * Organization. It holds data only, with getters and setters for everything but the generated id.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An event of an organization, with its dates.
 */
@Entity
public class OrganizationEvent {

	/**
	 * The database generates this id on insert, and there is no setter for it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long eventId;
	private String eventCode;
	private String eventName;
	/**
	 * Neither setter checks that the start date comes before the end date, and either one may be
	 * null.
	 */
	private Date startedDate;
	private Date endedDate;
	/**
	 * Many events can point to one organization, stored as a foreign key on the event row.
	 */
	@ManyToOne
	private Organization organization;

	public Long getEventId() {
		return eventId;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public Date getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(Date startedDate) {
		this.startedDate = startedDate;
	}

	public Date getEndedDate() {
		return endedDate;
	}

	public void setEndedDate(Date endedDate) {
		this.endedDate = endedDate;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}
}
