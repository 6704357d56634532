/*
 * Looks up a system parameter by its exact code, pages a search on part of the code, and writes
 * parameters through persist for new ones and merge for detached ones.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.SystemParameter;
import draritor.va.core.service.exception.BusinessException;

/**
 * The system's named settings, searched by part of their code.
 */
@Service("systemParameterService")
public class SystemParameterService extends CommonService {

	public SystemParameter getSystemParameterByCode(String code) {
		// Exact, case-sensitive match on the code, unlike the lower-cased pattern match in
		// searchSystemParameter.
		return first(query("select p from SystemParameter p where p.systemParameterCode = :code", SystemParameter.class, "code", code));
	}

	public List<SystemParameter> searchSystemParameter(String code, int offset, int limit) throws BusinessException {
		// Ordering by code fixes the order, so offset and limit give consecutive pages.
		return page(query("select p from SystemParameter p where lower(p.systemParameterCode) like :code order by p.systemParameterCode",
				SystemParameter.class, "code", like(code)), offset, limit);
	}

	public void saveSystemParameter(SystemParameter systemParameter) {
		entityManager.persist(systemParameter);
	}

	public void updateSystemParameter(SystemParameter systemParameter) {
		entityManager.merge(systemParameter);
	}
}
