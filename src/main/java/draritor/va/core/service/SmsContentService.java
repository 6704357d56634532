/*
 * Saves, removes, pages and counts SMS contents; the list and the count are built on one shared
 * where clause, so they agree.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.SmsContent;

/**
 * The SMS contents, searched by organization (null: all).
 */
@Service("smsContentService")
public class SmsContentService extends CommonService {

	/**
	 * A null organizationId makes the test true for every row, and in that case the left join
	 * keeps contents that have no organization.
	 */
	private static final String WHERE = " from SmsContent s left join s.organization o where (:organizationId is null or o.organizationId = :organizationId)";

	public void save(SmsContent sms) {
		store(sms);
	}

	public void remove(SmsContent sms) {
		super.remove(sms);
	}

	public List<SmsContent> findAllSmsByCO(Long organizationId, int offset, int limit) {
		return page(query("select s" + WHERE + " order by s.smsContentId", SmsContent.class, "organizationId", organizationId), offset, limit);
	}

	public int countSmsByCO(Long organizationId) {
		return query("select count(s)" + WHERE, Long.class, "organizationId", organizationId).getSingleResult().intValue();
	}
}
