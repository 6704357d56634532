package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.OrganizationUnit;

/**
 * The units (such as merchants) of the organizations.
 */
@Service("organizationUnitService")
public class OrganizationUnitService extends CommonService {

	public List<OrganizationUnit> findOrganizationUnitByOrganizationId(Long organizationId) {
		return query("select ou from OrganizationUnit ou where ou.organization.organizationId = :id order by ou.unit.name", OrganizationUnit.class, "id", organizationId).getResultList();
	}

	/** The organization's units of the given type; the other criteria are not used. */
	public List<OrganizationUnit> findbyParameter(String unitType, Long organizationId, String code, String name, String status, String city, String address, int offset, int limit) {
		return page(query("select ou from OrganizationUnit ou where ou.unit.type = :type and ou.organization.organizationId = :id order by ou.unit.name",
				OrganizationUnit.class, "type", unitType, "id", organizationId), offset, limit);
	}
}
