/*
 * Writes one activity record per call into the database.
 */
package draritor.va.core.service;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Activity;
import draritor.va.core.service.exception.BusinessException;

/**
 * The log of what the admins do on the screens.
 */
@Service("activityService")
public class ActivityService extends CommonService {

	public void createActivity(String loginId, String reference, String module, String description, String approvalStatus, String status, String remark) throws BusinessException {
		// Every call inserts a new row from the arguments, in the constructor's order; nothing is
		// looked up, checked or deduplicated first.
		entityManager.persist(new Activity(loginId, reference, module, description, approvalStatus, status, remark));
	}
}
