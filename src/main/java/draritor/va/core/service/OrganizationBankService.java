/*
 * Finds the main bank link of an organization.
 */
package draritor.va.core.service;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.OrganizationBank;

/**
 * The banks the organizations work with.
 */
@Service("organizationBankService")
public class OrganizationBankService extends CommonService {

	public OrganizationBank findMainOrganizationBank(Long organizationId) {
		// When several links are flagged main, the first row returned wins; null means none.
		return first(query("select b from OrganizationBank b where b.organization.organizationId = :id and b.mainBank = true", OrganizationBank.class, "id", organizationId));
	}
}
