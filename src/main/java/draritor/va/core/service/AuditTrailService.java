package draritor.va.core.service;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.AuditTrail;

/**
 * The audit records of the changes made on the screens.
 */
@Service("auditTrailService")
public class AuditTrailService extends CommonService {

	public void saveaudit(AuditTrail audit) {
		entityManager.persist(audit);
	}
}
