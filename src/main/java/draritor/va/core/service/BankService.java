/*
 * Stores, deletes, counts and pages banks filtered by a case-insensitive name fragment, and
 * fetches all banks or one by id, each through the shared CommonService helpers.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Bank;

/**
 * The banks, searched by part of their name.
 */
@Service("bankService")
public class BankService extends CommonService {

	public void saveBank(Bank bank) {
		store(bank);
	}

	public void delete(Bank bank) {
		remove(bank);
	}

	/**
	 * Uses the same name filter as getBanksByCriteria, so this total matches the rows that paging
	 * through that list yields.
	 */
	public int getCountBanksByCriteria(String bankName) {
		return query("select count(b) from Bank b where lower(b.bankName) like :name", Long.class, "name", like(bankName)).getSingleResult().intValue();
	}

	public List<Bank> getBanksByCriteria(String bankName, int offset, int limit) {
		return page(query("select b from Bank b where lower(b.bankName) like :name order by b.bankName", Bank.class, "name", like(bankName)), offset, limit);
	}

	public List<Bank> getAllBanks() {
		return query("select b from Bank b order by b.bankName", Bank.class).getResultList();
	}

	/** The bank, or null for none. */
	public Bank getBankByBankId(Long bankId) {
		// Null is checked first because find rejects a null key.
		return bankId == null ? null : entityManager.find(Bank.class, bankId);
	}
}
