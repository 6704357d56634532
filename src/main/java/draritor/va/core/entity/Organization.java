/*
 * An organization row with its generated id, a code and a name, exposed only through getters.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * An organization (CO) whose admins and members use the system.
 */
@Entity
public class Organization {

	/**
	 * Assigned by the database on insert, and other entities refer to it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationId;
	/**
	 * A code kept apart from the numeric id.
	 */
	private String organizationCode;
	private String name;

	public Long getOrganizationId() {
		return organizationId;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public String getName() {
		return name;
	}
}
