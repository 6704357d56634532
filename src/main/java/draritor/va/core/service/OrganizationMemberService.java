/*
 * Reads and stores the accounts that tie a member to an organization, through JPQL built with the
 * inherited query helper, with page or first cutting down the result. Accounts are looked up by
 * the member's login id together with the organization's code or its id, or by the account's own
 * id. Saving goes through the inherited store.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.service.exception.BusinessException;

/**
 * The members' VA accounts at the organizations, with their balances.
 */
@Service("organizationMemberService")
public class OrganizationMemberService extends CommonService {

	/**
	 * The accounts of the organization whose VA number holds the text, in the order of their VA
	 * numbers; the other criteria are not used.
	 */
	public List<OrganizationMember> findOrganizationMember(String name, String vaNumber, String mobileNumber, Organization organization, String status, String type, int offset, int limit) throws BusinessException {
		// Ordering by login id gives the list a fixed order, so offset and limit step through it
		// page by page. The organization is compared as a whole entity, not by its id.
		return page(query("select m from OrganizationMember m where m.organization = :organization and lower(m.member.loginId) like :va order by m.member.loginId",
				OrganizationMember.class, "organization", organization, "va", like(vaNumber)), offset, limit);
	}

	public OrganizationMember findOrganizationMemberByLoginIdAndIssuer(String loginId, String organizationCode) {
		// The login id must match exactly, with no lower-casing, and the organization is matched
		// by its code; first picks one account from the result.
		return first(query("select m from OrganizationMember m where m.member.loginId = :loginId and m.organization.organizationCode = :code",
				OrganizationMember.class, "loginId", loginId, "code", organizationCode));
	}

	public OrganizationMember getOrganizationMemberById(Long organizationMemberId) {
		// Primary-key lookup; JPA's find gives null when no account has that id.
		return entityManager.find(OrganizationMember.class, organizationMemberId);
	}

	public OrganizationMember getOrganizationMemberByLoginIdAndOrgId(String loginId, Long organizationId) {
		// Works like the code lookup above, but keys the organization on its id.
		return first(query("select m from OrganizationMember m where m.member.loginId = :loginId and m.organization.organizationId = :organizationId",
				OrganizationMember.class, "loginId", loginId, "organizationId", organizationId));
	}

	public void saveOrganizationMember(OrganizationMember organizationMember) {
		store(organizationMember);
	}
}
