/*
 * A JPA entity for a named sub-organization, tied to the organization it belongs to by a
 * many-to-one reference, with its key generated by the database identity column.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A sub-organization of an organization.
 */
@Entity
public class SubOrganization {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long subOrganizationId;
	@ManyToOne
	private Organization organization;
	private String name;

	public String getName() {
		return name;
	}
}
