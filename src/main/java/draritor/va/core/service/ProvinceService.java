/*
 * Counts, pages, saves, updates and deletes the provinces of one country. The count and the page
 * share one from-and-where clause, so the count gives the total that the paged list is cut from.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Country;
import draritor.va.core.entity.Province;
import draritor.va.core.service.exception.BusinessException;

/**
 * The provinces of a country, searched by parts of their code and value.
 */
@Service("provinceService")
public class ProvinceService extends CommonService {

	/**
	 * Holds the from and where clauses only, so each caller puts a select in front and may add an
	 * order by; the code and value are lower-cased before they are matched against patterns from
	 * like.
	 */
	private static final String WHERE = " from Province p where p.country = :country and lower(p.provinceCode) like :code and lower(p.provinceValue) like :value";

	public int getCountProvincesByCodeAndValue(String code, String value, Country country) throws BusinessException {
		return query("select count(p)" + WHERE, Long.class, "code", like(code), "value", like(value), "country", country).getSingleResult().intValue();
	}

	public List<Province> getProvincesByCodeAndValue(String code, String value, Country country, int offset, int limit) throws BusinessException {
		return page(query("select p" + WHERE + " order by p.provinceCode", Province.class, "code", like(code), "value", like(value), "country", country), offset, limit);
	}

	public void saveProvince(Province province) throws BusinessException {
		// persist is for new provinces; updateProvince uses merge for detached ones, which copies
		// their state onto the managed entity.
		entityManager.persist(province);
	}

	public void updateProvince(Province province) throws BusinessException {
		entityManager.merge(province);
	}

	public void deleteProvince(Long provinceId) {
		// The province is loaded first because remove takes a managed entity, not an id; an
		// unknown id gives null from find, which remove cannot take.
		entityManager.remove(entityManager.find(Province.class, provinceId));
	}
}
