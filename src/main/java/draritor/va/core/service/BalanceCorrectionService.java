package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.BalanceCorrection;

/**
 * The balance correction requests, and the approval step each one waits at.
 */
@Service("balanceCorrectionService")
public class BalanceCorrectionService extends CommonService {

	public void save(BalanceCorrection balanceCorrection) {
		store(balanceCorrection);
	}

	/**
	 * The requests waiting at the step whose VA number holds the text, of the organization (null:
	 * any), oldest first.
	 */
	public List<BalanceCorrection> getAllBalanceCorrectionCO(String step, String vaNumber, Long organizationId, int offset, int limit) {
		return page(query("select b from BalanceCorrection b where b.step = :step and lower(b.account) like :va"
				+ " and (:organizationId is null or b.organizationMember.organization.organizationId = :organizationId) order by b.balanceCorrectionId",
				BalanceCorrection.class, "step", step, "va", like(vaNumber), "organizationId", organizationId), offset, limit);
	}

	public BalanceCorrection findOneByBalanceCorrectionId(Long balanceCorrectionId) {
		return entityManager.find(BalanceCorrection.class, balanceCorrectionId);
	}
}
