/*
 * Lists the sub-organizations of one organization, found by that organization's id and sorted by
 * name.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.SubOrganization;

/**
 * The sub-organizations of the organizations.
 */
@Service("subOrganizationService")
public class SubOrganizationService extends CommonService {

	public List<SubOrganization> getAllSubOrganization(Long organizationId) {
		// getResultList gives an empty list, not null, when the organization has none.
		return query("select s from SubOrganization s where s.organization.organizationId = :id order by s.name", SubOrganization.class, "id", organizationId).getResultList();
	}
}
