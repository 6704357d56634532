/*
 * Reads organizations through JPQL: the full list by name, a paged search on part of the name with
 * a matching count, an exact-name lookup and a lookup by id.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Organization;
import draritor.va.core.service.exception.BusinessException;

/**
 * The organizations (COs), in the order of their names.
 */
@Service("organizationService")
public class OrganizationService extends CommonService {

	public List<Organization> getAllOrganization() {
		return query("select o from Organization o order by o.name", Organization.class).getResultList();
	}

	/** The organizations whose name holds the text; the other criteria are not used. */
	public List<Organization> searchOrganizations(String name, String code, String type, String status, String address, int offset, int limit) {
		// Uses the same name filter as getCountOrganizations, so that count is the total from
		// which this returns one page.
		return page(query("select o from Organization o where lower(o.name) like :name order by o.name", Organization.class, "name", like(name)), offset, limit);
	}

	public int getCountOrganizations(String name) throws BusinessException {
		// The count comes back as a Long and is narrowed with intValue.
		return query("select count(o) from Organization o where lower(o.name) like :name", Long.class, "name", like(name)).getSingleResult().intValue();
	}

	public Organization findOrganizationByName(String name) {
		// Exact, case-sensitive match on the name; when names repeat, first decides which
		// organization comes back.
		return first(query("select o from Organization o where o.name = :name", Organization.class, "name", name));
	}

	public Organization getOrganizationById(Long organizationId) {
		// JPA's find gives null for an unknown id.
		return entityManager.find(Organization.class, organizationId);
	}
}
