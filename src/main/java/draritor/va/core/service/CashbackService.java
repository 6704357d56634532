/*
 * Looks up cashback settings by name, or by organization or co-brand plus transaction type, and
 * finds the cashback account of an organization or co-brand; each single lookup returns the first
 * match or null. getCashbackSettingList builds its query from only the criteria given, keeping the
 * JPQL text and its name-value parameter list in step.
 */
package draritor.va.core.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Cashback;
import draritor.va.core.entity.CashbackAccount;

/**
 * The cashback settings, and the cashback accounts that pay them, of the organizations and
 * co-brands.
 */
@Service("cashbackService")
public class CashbackService extends CommonService {

	public Cashback findByName(String name) {
		// The name must match exactly, case included; when several settings share it, the first
		// row the database returns wins.
		return first(query("select c from Cashback c where c.cashbackName = :name", Cashback.class, "name", name));
	}

	public Cashback findByTransactionType(Long organizationId, String transTypeCode) {
		return first(query("select c from Cashback c where c.organization.organizationId = :id and c.transactionTypeCode = :code", Cashback.class,
				"id", organizationId, "code", transTypeCode));
	}

	public Cashback findByTransactionTypeCobrand(Long cobrandId, String transTypeCode) {
		return first(query("select c from Cashback c where c.cobrand.cobrandId = :id and c.transactionTypeCode = :code", Cashback.class,
				"id", cobrandId, "code", transTypeCode));
	}

	public void save(Cashback cashback) {
		store(cashback);
	}

	public void delete(Long cashbackId) {
		// An id with no stored setting makes find return null, which remove then rejects with an
		// exception.
		entityManager.remove(entityManager.find(Cashback.class, cashbackId));
	}

	public CashbackAccount findByCoBrandId(Long cobrandId) {
		return first(query("select a from CashbackAccount a where a.cobrand.cobrandId = :id", CashbackAccount.class, "id", cobrandId));
	}

	public CashbackAccount findByOrganizationId(Long organizationId) {
		return first(query("select a from CashbackAccount a where a.organization.organizationId = :id", CashbackAccount.class, "id", organizationId));
	}

	public void saveAcc(CashbackAccount account) {
		store(account);
	}

	/**
	 * The settings of the co-brand, or of the organization when no co-brand is given, whose name
	 * holds the text, of the transaction type when one is given, and effective from and to
	 * within the dates given; unitId is not used.
	 */
	public List<Cashback> getCashbackSettingList(String name, Long organizationId, Long cobrandId, Long unitId, String transTypeCode, Date from, Date to, int offset, int limit) {
		String jpql = "select c from Cashback c where lower(c.cashbackName) like :name";
		// Holds alternating parameter names and values, in the order the query helper reads them;
		// each clause below appends its own pair.
		List<Object> parameters = new ArrayList<>(Arrays.asList("name", like(name)));
		// A co-brand id takes precedence and the organization is then ignored; with both null the
		// organization clause compares with null, which no row satisfies.
		if (cobrandId != null) {
			jpql += " and c.cobrand.cobrandId = :cobrand";
			parameters.addAll(Arrays.asList("cobrand", cobrandId));
		} else {
			jpql += " and c.organization.organizationId = :organization";
			parameters.addAll(Arrays.asList("organization", organizationId));
		}
		if (transTypeCode != null) {
			jpql += " and c.transactionTypeCode = :code";
			parameters.addAll(Arrays.asList("code", transTypeCode));
		}
		if (from != null) {
			jpql += " and c.effectiveDateFrom >= :from";
			parameters.addAll(Arrays.asList("from", from));
		}
		if (to != null) {
			jpql += " and c.effectiveDateTo <= :to";
			parameters.addAll(Arrays.asList("to", to));
		}
		// Example: cobrandId 7, from set and the rest null give clauses for name, co-brand and
		// effectiveDateFrom, with the parameters name, %text%, cobrand, 7, from, date.
		return page(query(jpql + " order by c.cashbackName", Cashback.class, parameters.toArray()), offset, limit);
	}
}
