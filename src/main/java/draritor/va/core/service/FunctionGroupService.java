package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.exception.BusinessException;

/**
 * The roles and the functions each of them is given.
 */
@Service("functionGroupService")
public class FunctionGroupService extends CommonService {

	/** Told when a role is to be given no function at all; nothing is then stored. */
	private static final String NO_FUNCTION = "assign.function.zero";

	public FunctionGroup getByFunctionGroupCode(String code) {
		return first(query("select g from FunctionGroup g where g.functionGroupCode = :code", FunctionGroup.class, "code", code));
	}

	public FunctionGroup getByFunctionGroupId(Long functionGroupId) {
		return entityManager.find(FunctionGroup.class, functionGroupId);
	}

	public void saveFunctionGroup(FunctionGroup functionGroup) {
		entityManager.persist(functionGroup);
	}

	public void updateFunctionGroup(FunctionGroup functionGroup) {
		entityManager.merge(functionGroup);
	}

	public void deleteFunctionGroup(Long functionGroupId) {
		entityManager.remove(entityManager.find(FunctionGroup.class, functionGroupId));
	}

	/** The number of roles whose name holds the text; the code is not used. */
	public int getCountFunctionGroup(String code, String name, String sortBy) throws BusinessException {
		return query("select count(g) from FunctionGroup g where lower(g.name) like :name", Long.class, "name", like(name)).getSingleResult().intValue();
	}

	/**
	 * The roles whose name holds the text, by code for sortBy "1", by name for "2", else in the
	 * order they were stored; the code is not used.
	 */
	public List<FunctionGroup> searchFunctionGroup(String code, String name, String sortBy, int offset, int limit) throws BusinessException {
		String order = "1".equals(sortBy) ? "g.functionGroupCode" : "2".equals(sortBy) ? "g.name" : "g.functionGroupId";
		return page(query("select g from FunctionGroup g where lower(g.name) like :name order by " + order, FunctionGroup.class, "name", like(name)), offset, limit);
	}

	public List<Function> getSelectedFunctionsByFunctionGroupId(Long functionGroupId) {
		return query("select f from FunctionGroup g join g.functions f where g.functionGroupId = :id order by f.name", Function.class, "id", functionGroupId).getResultList();
	}

	public List<Function> getAvailableFunctionsByFunctionGroupId(Long functionGroupId) {
		return query("select f from Function f where f not in (select s from FunctionGroup g join g.functions s where g.functionGroupId = :id) order by f.name",
				Function.class, "id", functionGroupId).getResultList();
	}

	/**
	 * Gives the role exactly these functions. Returns null when done, or what is wrong when the
	 * list is empty.
	 */
	public String assignFunctions(FunctionGroup functionGroup, List<Function> functions) throws BusinessException {
		if (functions.isEmpty()) {
			return NO_FUNCTION;
		}
		FunctionGroup stored = entityManager.find(FunctionGroup.class, functionGroup.getFunctionGroupId());
		stored.getFunctions().clear();
		for (Function function : functions) {
			stored.getFunctions().add(entityManager.find(Function.class, function.getFunctionId()));
		}
		return null;
	}
}
