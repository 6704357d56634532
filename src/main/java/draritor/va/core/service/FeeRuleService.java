/*
 * Manages fee rules: inserts, updates, deletes, and counts and pages an organization's rules by
 * name fragment. It also runs two checks, one finding an existing rule for a transaction type and
 * currency, one telling whether a fee code is still free.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.exception.BusinessException;

/**
 * The fees of an organization, searched by part of their name.
 */
@Service("feeRuleService")
public class FeeRuleService extends CommonService {

	/**
	 * The organization is matched through a plain id column rather than a relation.
	 */
	private static final String WHERE = " from FeeRule f where f.organizationId = :organizationId and lower(f.feeName) like :name";

	public void saveFeeRule(FeeRule feeRule) {
		entityManager.persist(feeRule);
	}

	public void updateFeeRule(FeeRule feeRule) {
		entityManager.merge(feeRule);
	}

	public void deleteFeeRule(Long feeRuleId) {
		entityManager.remove(entityManager.find(FeeRule.class, feeRuleId));
	}

	public int getCountFeeRule(Organization organization, String feeName) throws BusinessException {
		// The organization must not be null, since its id is read before the query runs.
		return query("select count(f)" + WHERE, Long.class, "organizationId", organization.getOrganizationId(), "name", like(feeName)).getSingleResult().intValue();
	}

	public List<FeeRule> getFeeRule(Organization organization, String feeName, int offset, int limit) throws BusinessException {
		// The fee rule id breaks ties between equal names, so pages neither overlap nor skip rows.
		return page(query("select f" + WHERE + " order by f.feeName, f.feeRuleId", FeeRule.class, "organizationId", organization.getOrganizationId(), "name", like(feeName)), offset, limit);
	}

	/** The co-brand's fee (when cobrandId is given, else the organization's) for the transaction type and currency, or null for none. */
	public FeeRule validateDuplicateFeeRule(Long organizationId, String transTypeCode, String currencyCode, Long cobrandId) throws BusinessException {
		// Example: cobrandId 5 builds f.cobrandId = :owner bound to 5 and ignores organizationId;
		// cobrandId null builds f.organizationId = :owner bound to the organization id.
		return first(query("select f from FeeRule f where " + (cobrandId == null ? "f.organizationId" : "f.cobrandId") + " = :owner and f.transTypeCode = :trx and f.currency = :currency",
				FeeRule.class, "owner", cobrandId == null ? organizationId : cobrandId, "trx", transTypeCode, "currency", currencyCode));
	}

	/** Whether no fee holds the code yet. */
	public boolean validateFeeRuleByCode(String code) {
		// The code is matched exactly, case included.
		return query("select count(f) from FeeRule f where f.feeRuleCode = :code", Long.class, "code", code).getSingleResult() == 0;
	}
}
