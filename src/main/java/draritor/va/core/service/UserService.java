package draritor.va.core.service;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.User;

/**
 * The console's admin users.
 */
@Service("userService")
public class UserService extends CommonService {

	public User getUserByLoginId(String loginId) {
		return first(query("select u from User u where u.loginId = :loginId", User.class, "loginId", loginId));
	}
}
