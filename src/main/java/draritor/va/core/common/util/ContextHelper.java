package draritor.va.core.common.util;

import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zkplus.spring.SpringUtil;

import draritor.va.core.entity.User;
import draritor.va.core.service.UserService;

/**
 * STAND-IN for the sign-in, which is not part of this program: the signed-in user is the one
 * held in the session. When there is none, the user named by the loginId parameter of the
 * page's request is signed in without a password, else the default user of va.properties.
 */
public class ContextHelper {

	private static final String USER = "user";
	private static final Pattern LOGIN_ID = Pattern.compile("(?:^|&)loginId=([^&]*)");

	public static User getUser() {
		Session session = Executions.getCurrent().getSession();
		User user = (User) session.getAttribute(USER);
		if (user == null) {
			Desktop desktop = Executions.getCurrent().getDesktop();
			Matcher matcher = LOGIN_ID.matcher(desktop.getQueryString() == null ? "" : desktop.getQueryString());
			String loginId = matcher.find() ? matcher.group(1) : ResourceBundle.getBundle("va").getString("signin.loginId");
			user = ((UserService) SpringUtil.getBean("userService")).getUserByLoginId(loginId);
			session.setAttribute(USER, user);
		}
		return user;
	}
}
