/*
 * Searches, creates, updates and loads refund rules. The search takes a probe rule whose non-null
 * fields become filters and pages the matches. Save, update and load map straight onto the entity
 * manager's persist, merge and find.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.RefundRules;
import draritor.va.core.service.exception.BusinessException;

/**
 * The refund rules of the organizations.
 */
@Service("refundRulesService")
public class RefundRulesService extends CommonService {

	/**
	 * The rules equal to the probe in each of its organization, transaction type code,
	 * destination type and VA destination that is not null.
	 */
	public List<RefundRules> searchRefundRules(RefundRules probe, int offset, int limit) throws BusinessException {
		// Each filter reads ':p is null or field = :p', so a null probe field switches that test
		// off in the database itself. The left join keeps rules that have no organization, which
		// match only while no organization id is given. Ordering ends on the id, so rules that tie
		// keep a fixed order across pages.
		return page(query("select r from RefundRules r left join r.organization o where (:organizationId is null or o.organizationId = :organizationId)"
				+ " and (:transactionTypeCode is null or r.transactionTypeCode = :transactionTypeCode)"
				+ " and (:destinationType is null or r.destinationType = :destinationType)"
				+ " and (:vaDestination is null or r.vaDestination = :vaDestination)"
				+ " order by o.name, r.transactionTypeCode, r.refundRulesId", RefundRules.class,
				"organizationId", probe.getOrganization() == null ? null : probe.getOrganization().getOrganizationId(),
				"transactionTypeCode", probe.getTransactionTypeCode(), "destinationType", probe.getDestinationType(),
				"vaDestination", probe.getVaDestination()), offset, limit);
	}

	public void saveRefundRules(RefundRules refundRules) {
		entityManager.persist(refundRules);
	}

	public void updateRefundRules(RefundRules refundRules) {
		// merge returns a managed copy, and that copy is dropped here; the object passed in stays
		// detached.
		entityManager.merge(refundRules);
	}

	public RefundRules getRefundRulesById(Long refundRulesId) {
		return entityManager.find(RefundRules.class, refundRulesId);
	}
}
