/*
 * Saves, removes, loads by id and pages the white-list entries.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.WhiteList;

/**
 * The white-listed IP addresses, searched by organization and type (null: any).
 */
@Service("whiteListService")
public class WhiteListService extends CommonService {

	public void save(WhiteList wl) {
		store(wl);
	}

	public void removeWhite(WhiteList wl) {
		remove(wl);
	}

	public WhiteList findOneById(Long whitelistId) {
		return entityManager.find(WhiteList.class, whitelistId);
	}

	public List<WhiteList> getAllWhiteList(Long organizationId, Long type, int offset, int limit) {
		// A null organizationId or type switches its test off. The left join keeps entries without
		// an organization only while no organizationId is given, and ordering by id keeps the
		// pages fixed.
		return page(query("select w from WhiteList w left join w.organization o where (:organizationId is null or o.organizationId = :organizationId)"
				+ " and (:type is null or w.type = :type) order by w.whitelistId", WhiteList.class, "organizationId", organizationId, "type", type), offset, limit);
	}
}
