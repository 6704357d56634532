/*
 * Links an organization to a unit through two many-to-one references, making the many-to-many
 * relation between them explicit.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A unit (such as a merchant) of an organization.
 */
@Entity
public class OrganizationUnit {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationUnitId;
	/**
	 * Both sides are foreign keys on this row, so one unit can appear under several organizations.
	 */
	@ManyToOne
	private Organization organization;
	@ManyToOne
	private Unit unit;

	public Unit getUnit() {
		return unit;
	}
}
