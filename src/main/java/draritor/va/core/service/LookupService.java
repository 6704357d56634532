/*
 * Reads lookup entries by group code, by group and code, or by group and status, lists the
 * distinct group codes, and inserts, updates and deletes entries by id.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Lookup;
import draritor.va.core.service.exception.BusinessException;

/**
 * The lookup groups and their codes, listed in the order they were stored.
 */
@Service("lookupService")
public class LookupService extends CommonService {

	public List<String> getLookupGroupCode() {
		// Each group code appears once, sorted alphabetically.
		return query("select distinct l.lookupGroupCode from Lookup l order by l.lookupGroupCode", String.class).getResultList();
	}

	public Lookup getLookupByGroupdCodeAndCode(String lookupGroupCode, String lookupCode) {
		// Both codes match exactly; when several entries share them the first row returned wins,
		// and null means none.
		return first(query("select l from Lookup l where l.lookupGroupCode = :group and l.lookupCode = :code", Lookup.class, "group", lookupGroupCode, "code", lookupCode));
	}

	public List<Lookup> getLookupByLookupGroupCode(String lookupGroupCode, int offset, int limit) throws BusinessException {
		// Ordering by lookupId keeps successive pages of a group stable.
		return page(query("select l from Lookup l where l.lookupGroupCode = :group order by l.lookupId", Lookup.class, "group", lookupGroupCode), offset, limit);
	}

	public List<Lookup> getLookupByLookupGroupCodeAndLookupCode(String lookupGroupCode, String lookupCode, int offset, int limit) {
		return page(query("select l from Lookup l where l.lookupGroupCode = :group and l.lookupCode = :code order by l.lookupId", Lookup.class, "group", lookupGroupCode, "code", lookupCode), offset, limit);
	}

	public List<Lookup> getLookupByGroupCodeAndStatus(String lookupGroupCode, String status) {
		// Unpaged: every entry of the group with that status is returned.
		return query("select l from Lookup l where l.lookupGroupCode = :group and l.status = :status order by l.lookupId", Lookup.class, "group", lookupGroupCode, "status", status).getResultList();
	}

	public void saveLookup(Lookup lookup) {
		entityManager.persist(lookup);
	}

	public void updateLookup(Lookup lookup) {
		// Merge needs no managed copy, so an entry edited outside a transaction can be passed
		// straight in.
		entityManager.merge(lookup);
	}

	public void deleteLookup(Long lookupId) {
		entityManager.remove(entityManager.find(Lookup.class, lookupId));
	}
}
