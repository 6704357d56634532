/*
 * Counts, pages, inserts, updates and deletes the cities of one province, with the searches
 * matching code and value fragments case-insensitively.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.City;
import draritor.va.core.entity.Province;
import draritor.va.core.service.exception.BusinessException;

/**
 * The cities of a province, searched by parts of their code and value.
 */
@Service("cityService")
public class CityService extends CommonService {

	/**
	 * Shared by the count and the list so the total matches the rows paged; the province is
	 * compared as an entity, by its key.
	 */
	private static final String WHERE = " from City c where c.province = :province and lower(c.cityCode) like :code and lower(c.cityValue) like :value";

	public int getCountCitiesByCodeAndValue(String code, String value, Province province) throws BusinessException {
		return query("select count(c)" + WHERE, Long.class, "code", like(code), "value", like(value), "province", province).getSingleResult().intValue();
	}

	public List<City> getCitiesByCodeAndValue(String code, String value, Province province, int offset, int limit) throws BusinessException {
		return page(query("select c" + WHERE + " order by c.cityCode", City.class, "code", like(code), "value", like(value), "province", province), offset, limit);
	}

	public void saveCity(City city) throws BusinessException {
		// Persist suits a new city only; changes to a stored one go through updateCity, which
		// merges.
		entityManager.persist(city);
	}

	public void updateCity(City city) throws BusinessException {
		entityManager.merge(city);
	}

	public void deleteCity(Long cityId) {
		// An id with no stored city makes find return null, which remove rejects.
		entityManager.remove(entityManager.find(City.class, cityId));
	}
}
