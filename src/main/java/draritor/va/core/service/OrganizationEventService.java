package draritor.va.core.service;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.OrganizationEvent;
import draritor.va.core.service.exception.BusinessException;

/**
 * The events of the organizations, searched by parts of their code and name, their organization
 * and their dates.
 */
@Service("organizationEventService")
public class OrganizationEventService extends CommonService {

	public OrganizationEvent findOneByEventCode(String eventCode) {
		return first(query("select e from OrganizationEvent e where e.eventCode = :code", OrganizationEvent.class, "code", eventCode));
	}

	public OrganizationEvent findOneById(Long eventId) {
		return entityManager.find(OrganizationEvent.class, eventId);
	}

	public void save(OrganizationEvent event) throws BusinessException {
		store(event);
	}

	public void remove(OrganizationEvent event) {
		super.remove(event);
	}

	/**
	 * The events whose code and name hold the texts, of the organization (null: any), that start
	 * on or after startedDate and end on or before endedDate (null: no bound).
	 */
	public List<OrganizationEvent> searchOrganizationEvents(String eventCode, String eventName, Long organizationId, Date startedDate, Date endedDate, int offset, int limit) throws BusinessException {
		return page(query("select e from OrganizationEvent e where lower(e.eventCode) like :code and lower(e.eventName) like :name"
				+ " and (:organizationId is null or e.organization.organizationId = :organizationId)"
				+ " and (:startedDate is null or e.startedDate >= :startedDate) and (:endedDate is null or e.endedDate <= :endedDate)"
				+ " order by e.eventCode", OrganizationEvent.class, "code", like(eventCode), "name", like(eventName),
				"organizationId", organizationId, "startedDate", startedDate, "endedDate", endedDate), offset, limit);
	}
}
