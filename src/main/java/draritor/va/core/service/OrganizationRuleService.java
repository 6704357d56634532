package draritor.va.core.service;

import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.OrganizationRule;

/**
 * The values of the account rules per organization, searched by part of the rule's name and by
 * the code of their transaction type.
 */
@Service("organizationRuleService")
public class OrganizationRuleService extends CommonService {

	/** The value of the rule for the organization, transaction type and bank (none: without one), or null. */
	public OrganizationRule findByOrganizationTrxTypeMasterRule(Long organizationId, Long transTypeId, Long masterRuleId, Long bankId) {
		TypedQuery<OrganizationRule> query = query("select r from OrganizationRule r where r.organizationId = :org and r.masterRule.masterRuleId = :rule and "
				+ (transTypeId == null ? "r.transactionType is null" : "r.transactionType.transTypeId = :type")
				+ (bankId == null ? " and r.bank is null" : " and r.bank.bankId = :bank"),
				OrganizationRule.class, "org", organizationId, "rule", masterRuleId);
		if (transTypeId != null) {
			query.setParameter("type", transTypeId);
		}
		if (bankId != null) {
			query.setParameter("bank", bankId);
		}
		return first(query);
	}

	public void save(OrganizationRule rule) {
		store(rule);
	}

	public void delete(OrganizationRule rule) {
		remove(rule);
	}

	/** The values of the organization matching "ruleName" and, when given, the transaction type code "type". */
	public List<OrganizationRule> findByParameter(Map<String, String> param, Long organizationId, int offset, int limit) {
		return find(param, organizationId, false, offset, limit);
	}

	/** As findByParameter, of every organization when organizationId is null. */
	public List<OrganizationRule> findByParameterAll(Map<String, String> param, Long organizationId, int offset, int limit) {
		return find(param, organizationId, organizationId == null, offset, limit);
	}

	private List<OrganizationRule> find(Map<String, String> param, Long organizationId, boolean allOrganizations, int offset, int limit) {
		String type = param.get("type");
		TypedQuery<OrganizationRule> query = query("select r from OrganizationRule r where lower(r.masterRule.ruleName) like :name"
				+ (allOrganizations ? "" : " and r.organizationId = :org")
				+ (type == null ? "" : " and r.transactionType.transTypeCode = :type")
				+ " order by r.masterRule.ruleName, r.accountRuleOrganizationId", OrganizationRule.class, "name", like(param.get("ruleName")));
		if (!allOrganizations) {
			query.setParameter("org", organizationId);
		}
		if (type != null) {
			query.setParameter("type", type);
		}
		return page(query, offset, limit);
	}
}
