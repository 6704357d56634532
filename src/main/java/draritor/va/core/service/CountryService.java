/*
 * Counts, pages, inserts, updates and deletes countries, matching code and value fragments
 * case-insensitively through one shared filter.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Country;
import draritor.va.core.service.exception.BusinessException;

/**
 * Countries, searched by parts of their code and value.
 */
@Service("countryService")
public class CountryService extends CommonService {

	/**
	 * Used by both the count and the list, so the total agrees with the paged rows.
	 */
	private static final String WHERE = " from Country c where lower(c.countryCode) like :code and lower(c.countryValue) like :value";

	/**
	 * This count returns the query's long as it is, without narrowing it to int.
	 */
	public long getCountCountriesByCodeAndValue(String code, String value) throws BusinessException {
		return query("select count(c)" + WHERE, Long.class, "code", like(code), "value", like(value)).getSingleResult();
	}

	public List<Country> getCountriesByCodeAndValue(String code, String value, int offset, int limit) throws BusinessException {
		return page(query("select c" + WHERE + " order by c.countryCode", Country.class, "code", like(code), "value", like(value)), offset, limit);
	}

	public void saveCountry(Country country) throws BusinessException {
		entityManager.persist(country);
	}

	public void updateCountry(Country country) throws BusinessException {
		// Merge copies the given state onto the stored row with the same key, so the argument may
		// come from another transaction.
		entityManager.merge(country);
	}

	public void deleteCountry(Long countryId) {
		entityManager.remove(entityManager.find(Country.class, countryId));
	}
}
