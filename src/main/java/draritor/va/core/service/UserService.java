package draritor.va.core.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Organization;
import draritor.va.core.entity.SubOrganization;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.exception.BusinessException;

/**
 * The console's admin users.
 */
@Service("userService")
public class UserService extends CommonService {

	public User getUserByLoginId(String loginId) {
		return first(query("select u from User u where u.loginId = :loginId", User.class, "loginId", loginId));
	}

	public void saveUser(User user) throws BusinessException {
		entityManager.persist(user);
	}

	public void updateUser(User user) {
		entityManager.merge(user);
	}

	public void deleteUser(Long userId) {
		entityManager.remove(entityManager.find(User.class, userId));
	}

	/**
	 * The users whose login id holds the text, with the given status, type, organization,
	 * sub-organization and role, effective from effDateFrom on and up to effDateTo; a criterion
	 * that is null or empty is not used, nor is the ninth.
	 */
	public List<User> searchUser(String loginId, String status, String type, Organization organization, SubOrganization subOrg, FunctionGroup functionGroup,
			Date effDateFrom, Date effDateTo, String sortBy, int offset, int limit) throws BusinessException {
		return users(offset, limit, "lower(u.loginId) like", loginId, "u.status =", status, "u.type =", type, "u.organization =", organization,
				"u.subOrg =", subOrg, "u.functionGroup =", functionGroup, "u.effectiveDateFrom >=", effDateFrom, "u.effectiveDateTo <=", effDateTo);
	}

	/** The users whose name and login id hold the texts, of the organization and role; null or empty is not used. */
	public List<User> getUserByNameAndLoginIdAndCOAndRole(String name, String loginId, Organization co, FunctionGroup role, int offset, int limit) throws BusinessException {
		return users(offset, limit, "lower(u.name) like", name, "lower(u.loginId) like", loginId, "u.organization =", co, "u.functionGroup =", role);
	}

	/**
	 * The users, by login id, that meet each condition (given as the condition up to its value,
	 * then the value) whose value is neither null nor empty.
	 */
	private List<User> users(int offset, int limit, Object... conditions) {
		StringBuilder jpql = new StringBuilder("select u from User u where 1 = 1");
		List<Object> parameters = new ArrayList<>();
		for (int i = 0; i < conditions.length; i += 2) {
			Object value = conditions[i + 1];
			if (value != null && !"".equals(value)) {
				String condition = (String) conditions[i];
				jpql.append(" and ").append(condition).append(" :p").append(i);
				parameters.add("p" + i);
				parameters.add(condition.endsWith("like") ? like((String) value) : value);
			}
		}
		return page(query(jpql.append(" order by u.loginId").toString(), User.class, parameters.toArray()), offset, limit);
	}
}
