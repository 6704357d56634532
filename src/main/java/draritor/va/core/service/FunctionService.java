package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.exception.BusinessException;

/**
 * The functions of the system that roles are given, searched by parts of their code and name.
 */
@Service("functionService")
public class FunctionService extends CommonService {

	/** The functions whose code and name hold the texts; the third criterion is not used. */
	public List<Function> searchFunction(String functionCode, String name, String third, int offset, int limit) throws BusinessException {
		return page(query("select f from Function f where lower(f.functionCode) like :code and lower(f.name) like :name order by f.functionCode",
				Function.class, "code", like(functionCode), "name", like(name)), offset, limit);
	}

	/** The number of functions with exactly this code; the name and the third criterion are not used. */
	public int getCountFunction(String functionCode, String name, String third) {
		return query("select count(f) from Function f where f.functionCode = :code", Long.class, "code", functionCode).getSingleResult().intValue();
	}

	public void saveFunction(Function function) {
		entityManager.persist(function);
	}

	public void updateFunction(Function function) {
		entityManager.merge(function);
	}

	/** Deletes the function and takes it from the roles that hold it. */
	public void deleteFunction(Long functionId) {
		Function function = entityManager.find(Function.class, functionId);
		for (FunctionGroup functionGroup : query("select g from FunctionGroup g join g.functions f where f = :function", FunctionGroup.class, "function", function).getResultList()) {
			functionGroup.getFunctions().remove(function);
		}
		entityManager.remove(function);
	}
}
