/*
 * Saves, deletes, counts and pages e-mail templates, optionally restricted to one organization.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.EmailTemplate;

/**
 * The e-mail templates, searched by organization (null: all).
 */
@Service("emailService")
public class EmailService extends CommonService {

	/**
	 * The left join keeps templates that have no organization; a null organizationId makes the
	 * null test true so every template passes, while a given id keeps only that organization's
	 * templates.
	 */
	private static final String WHERE = " from EmailTemplate e left join e.organization o where (:organizationId is null or o.organizationId = :organizationId)";

	public void save(EmailTemplate email) {
		store(email);
	}

	public void remove(EmailTemplate email) {
		// Delegates to the shared remove, which merges a detached template before deleting it.
		super.remove(email);
	}

	public List<EmailTemplate> findEmalByCO(Long organizationId, int offset, int limit) {
		return page(query("select e" + WHERE + " order by e.emailTemplateId", EmailTemplate.class, "organizationId", organizationId), offset, limit);
	}

	public int countEmailByCO(Long organizationId) {
		return query("select count(e)" + WHERE, Long.class, "organizationId", organizationId).getSingleResult().intValue();
	}
}
