/*
 * Drives the user administration screens through the ScreenTestBase helpers and checks what they
 * show against the stored users. The static helpers seed users directly through service beans
 * fetched with bean(), so a test can skip the add form. It then searches, adds, edits, locks or
 * deletes on screen and reads the result back through UserService, the password generator or a
 * JPQL query. answer presses a dialog button and returns the dialog's text, so one call both
 * checks a message and dismisses the dialog.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Test;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.entity.User;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SubOrganizationService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.service.UserService;

public class UserScreensTest extends ScreenTestBase {

	/**
	 * Computed once when the class loads, in the yyyy-MM-dd form that the date boxes are typed
	 * with.
	 */
	private static final String TODAY = LocalDate.now().toString();

	static Date day(String date) {
		return Date.from(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/** Stores a user of the CO with the given code (null: none) and role, effective from..to. */
	static User user(String loginId, String type, String coCode, String roleCode, String status, String from, String to) throws Exception {
		User user = new User();
		user.setLoginId(loginId);
		user.setName("Name " + loginId);
		user.setType(type);
		// A code that matches no organization, such as null, leaves the user without one.
		user.setOrganization(bean("organizationService", OrganizationService.class).getAllOrganization().stream().filter(o -> o.getOrganizationCode().equals(coCode)).findFirst().orElse(null));
		user.setFunctionGroup(bean("functionGroupService", FunctionGroupService.class).getByFunctionGroupCode(roleCode));
		user.setStatus(status);
		user.setDescription("About " + loginId);
		user.setEmail(loginId + "@example.com");
		user.setEffectiveDateFrom(day(from));
		user.setEffectiveDateTo(day(to));
		// Every seeded user gets the hash of Password1, which passwordIs can later verify or
		// reject.
		bean("userPasswordGenerator", UserPasswordGenerator.class).setHashedPasword(user, "Password1");
		bean("userService", UserService.class).saveUser(user);
		return user;
	}

	/**
	 * Returns null once the login id is gone, which the delete check relies on.
	 */
	static User stored(String loginId) {
		return bean("userService", UserService.class).getUserByLoginId(loginId);
	}

	static boolean passwordIs(String loginId, String password) {
		return bean("userPasswordGenerator", UserPasswordGenerator.class).verify(stored(loginId), password);
	}

	@Test
	public void userSearchFiltersPagesAndDeletes() throws Exception {
		// %02d pads the ids to t5s01..t5s10, all of CO1, active, from March to June.
		for (int i = 1; i <= 10; i++) {
			user(String.format("t5s%02d", i), "CO_ADM", "CO1", "CO_ADM", "A", "2026-03-01", "2026-06-30");
		}
		// The eleventh user differs on every filter: CO2, the business admin role, inactive status
		// and July to September.
		User last = user("t5s11", "CO_ADM", "CO2", "CO_BUS_ADM", "I", "2026-07-01", "2026-09-30");
		// The sub-organization is set after the first save, so updateUser stores it; get(0) throws
		// if CO2 has none.
		last.setSubOrg(bean("subOrganizationService", SubOrganizationService.class).getAllSubOrganization(last.getOrganization().getOrganizationId()).get(0));
		bean("userService", UserService.class).updateUser(last);
		// The end of the day, as the add and edit screens store it.
		User first = stored("t5s01");
		// t5s01 now ends at 23:59:59.999 on 30 June, so the date-to search below must still count
		// it among the nine.
		first.setEffectiveDateTo(FormatterUtil.setOneMilisecondBeforeMidnight(day("2026-06-30")));
		bean("userService", UserService.class).updateUser(first);
		open("userMaintenanceSearch", null);
		type("txtLoginId", "t5s");
		click("btnSearch");
		// The eleven matches spill onto a second page that holds only t5s11; after the lock's
		// confirm and result dialogs, the list starts again from row 1, t5s01.
		nextPage();
		clickInRow("t5s11", "Lock");
		answer("OK");
		answer("OK");
		assertEquals("[1, t5s01]", rows().get(0).subList(0, 2).toString());

		open("userSearch", null);
		type("txtUserName", "T5S");
		click("btnSearch");
		// Upper-case "T5S" still matches, and a page holds ten of the eleven rows.
		assertEquals(10, rows().size());
		nextPage();
		// Row 11 shows a masked password, the sub-organization and dates as dd-MM-yyyy.
		assertEquals("[[11, t5s11, ********, CO Business Admin, About t5s11, CO Admin, Bank Dua, Dua Barat, Inactive, 01-07-2026, 30-09-2026, EditDelete]]", rows().toString());

		select("lbAdminType", "CO Admin");
		select("lbCo", "Bank Dua");
		select("lbSubCo", "Dua Barat");
		click("btnSearch");
		assertEquals("[t5s11]", loginIds());
		clickInRow("t5s11", "Delete");
		// Cancel only closes the confirmation, and the row stays.
		assertEquals("Are you sure you want to delete this user?", answer("Cancel"));
		assertEquals(1, rows().size());
		clickInRow("t5s11", "Delete");
		answer("OK");
		// OK on the confirmation brings a second dialog that reports the delete.
		assertEquals("User has been deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
		assertEquals(null, stored("t5s11"));

		select("lbCo", "Bank Satu");
		select("lbStatus", "Active");
		select("lbRole", "CO Admin");
		type("dbEffDateFrom", "2026-03-01");
		type("dbEffDateTo", "2026-06-30");
		// "t5s0" matches t5s01..t5s09 but not t5s10, and all nine are active CO admins of Bank
		// Satu within March to June, giving nine rows.
		type("txtUserName", "t5s0");
		click("btnSearch");
		assertEquals(9, rows().size());
		type("dbEffDateFrom", "");
		click("btnSearch");
		// With no from-date the same nine rows remain, and total reports the same count as the
		// rows shown.
		assertEquals("9 9", rows().size() + " " + total());
	}

	static String loginIds() {
		return rows().stream().map(row -> row.get(1)).collect(Collectors.toList()).toString();
	}

	@Test
	public void aCoAdminSeesOnlyTheUsersOfTheirOwnOrganization() throws Exception {
		user("t5c1", "CO_ADM", "CO1", "CO_ADM", "A", "2026-01-01", "2027-01-01");
		user("t5c2", "CO_ADM", "CO2", "CO_ADM", "A", "2026-01-01", "2027-01-01");
		// Signed in as coadmin, the search lists only t5c1, the user of that account's own
		// organization.
		open("userSearch", "coadmin");
		type("txtUserName", "t5c");
		click("btnSearch");
		assertEquals("[t5c1]", loginIds());

		open("userMaintenanceSearch", null);
		// Still as coadmin, the maintenance screen hides the organization filter and limits the
		// list the same way.
		assertFalse(el("organizationRow").isDisplayed());
		type("txtLoginId", "t5c");
		click("btnSearch");
		assertEquals("[t5c1]", loginIds());
	}

	@Test
	public void userAddChecksTheFormThenSavesEachAdminType() throws Exception {
		open("userSearch", null);
		click("btnNew");
		// Each save reports only the first failing check, so the form is corrected one field at a
		// time: login id, password match, length 8 to 20, character classes, then the fields of
		// the chosen type.
		click("btnSave");
		assertEquals("Login ID is required.", answer("OK"));
		type("txtUserName", "t5a1");
		type("txtPassword", "Abcdef1#");
		type("txtRetypePassword", "Abcdef1$");
		click("btnSave");
		assertEquals("Password and retyped password do not match.", answer("OK"));
		type("txtPassword", "Ab1#");
		type("txtRetypePassword", "Ab1#");
		click("btnSave");
		assertEquals("Password length must be between 8 and 20 characters.", answer("OK"));
		type("txtPassword", "abcdefg1#");
		type("txtRetypePassword", "abcdefg1#");
		click("btnSave");
		assertEquals("Password must contain a lowercase letter, an uppercase letter, a digit and a special character (#?!@$%^&*-).", answer("OK"));
		type("txtPassword", "Abcdefg1#");
		type("txtRetypePassword", "Abcdefg1#");
		// A Merchant user needs an assigned merchant even when a CO and a role are chosen.
		select("lbAdminType", "Merchant");
		select("lbCo", "Bank Satu");
		select("lbRole", "CO Business Admin");
		click("btnSave");
		assertEquals("Assigned merchant is required.", answer("OK"));
		select("lbCo", "-- Please Select --");
		select("lbCo", "Bank Satu");
		type("comboAssignMerchant", "Toko Satu");
		select("lbStatus", "Active");
		type("txtDescription", "Cashier");
		type("txtName", "Kasir Satu");
		type("txtEmail", "kasir@");
		click("btnSave");
		assertEquals("E-mail address is not valid.", answer("OK"));
		type("txtEmail", "kasir@example.com");
		type("dbEffDateFrom", TODAY);
		// With the from-date set, the missing to-date is the error left.
		click("btnSave");
		assertEquals("Effective date to is required.", answer("OK"));
		type("dbEffDateTo", "2099-12-31");
		click("btnSave");
		assertEquals("User has been saved successfully.", answer("OK"));
		// The merchant picked in the combo is stored as the user's unit, and the stored hash
		// verifies the typed password.
		assertEquals("Toko Satu", stored("t5a1").getUnit().getName());
		assertTrue(passwordIs("t5a1", "Abcdefg1#"));

		click("btnNew");
		type("txtUserName", "t5a1");
		type("txtPassword", "Abcdefg1#");
		type("txtRetypePassword", "Abcdefg1#");
		select("lbAdminType", "CO Admin");
		select("lbCo", "Bank Satu");
		// The sub-CO list is reloaded for each CO chosen.
		assertEquals("-- Please Select --|Satu Selatan|Satu Utara", options("lbSubCo"));
		select("lbCo", "Bank Dua");
		assertEquals("-- Please Select --|Dua Barat", options("lbSubCo"));
		select("lbSubCo", "Dua Barat");
		select("lbRole", "CO Admin");
		select("lbStatus", "Inactive");
		type("txtDescription", "Admin");
		type("txtName", "Admin Dua");
		type("txtEmail", "admin2@example.com");
		type("dbEffDateFrom", TODAY);
		type("dbEffDateTo", TODAY);
		click("btnSave");
		assertEquals("Login ID already exists.", answer("OK"));
		type("txtUserName", "t5a2");
		// A 256-character description makes the store fail; the screen shows a general error and
		// t5a2 is not stored.
		type("txtDescription", "x".repeat(256));
		click("btnSave");
		assertEquals("The request failed; nothing was changed.", answer("OK"));
		assertEquals(null, stored("t5a2"));
		type("txtDescription", "Admin");
		click("btnSave");
		assertEquals("User has been saved successfully.", answer("OK"));

		// System Admin and Merchant Admin users are saved without choosing a CO, a sub-CO or a
		// role.
		for (String[] type : new String[][] { { "t5a3", "System Admin" }, { "t5a4", "Merchant Admin" } }) {
			click("btnNew");
			type("txtUserName", type[0]);
			type("txtPassword", "Abcdefg1#");
			type("txtRetypePassword", "Abcdefg1#");
			select("lbAdminType", type[1]);
			select("lbStatus", "Active");
			type("txtDescription", "Admin");
			type("txtName", "Admin");
			type("txtEmail", "admin@example.com");
			type("dbEffDateFrom", TODAY);
			type("dbEffDateTo", TODAY);
			click("btnSave");
			assertEquals("User has been saved successfully.", answer("OK"));
		}
		type("txtUserName", "t5a");
		click("btnSearch");
		// Columns 1, 3, 5, 6, 7 and 8 are login id, role, type, CO, sub-CO and status; "-" marks
		// none, and the two admin types show their type name as the role.
		assertEquals("[[t5a1, CO Business Admin, Merchant, -, -, Active], [t5a2, CO Admin, CO Admin, Bank Dua, Dua Barat, Inactive], "
				+ "[t5a3, System Admin, System Admin, -, -, Active], [t5a4, Merchant Admin, Merchant Admin, -, -, Active]]",
				rows().stream().map(row -> List.of(row.get(1), row.get(3), row.get(5), row.get(6), row.get(7), row.get(8))).collect(Collectors.toList()).toString());
	}

	@Test
	public void userEditChangesFieldsAndResetsThePassword() throws Exception {
		user("t5e1", "CO_ADM", "CO1", "CO_ADM", "A", "2026-01-01", "2099-01-01");
		open("userSearch", null);
		type("txtUserName", "t5e1");
		click("btnSearch");
		clickInRow("t5e1", "Edit");
		// In the edit form, switching to Merchant requires a merchant, as in the add form.
		select("lbAdminType", "Merchant");
		click("btnSave");
		assertEquals("Assigned merchant is required.", answer("OK"));
		select("lbAdminType", "CO Admin");
		// Bank Dua is chosen but no sub-CO, which the list later shows as "-".
		select("lbCo", "Bank Dua");
		select("lbRole", "CO Business Admin");
		select("lbStatus", "Inactive");
		type("txtName", "Renamed");
		type("txtEmail", "renamed");
		click("btnSave");
		assertEquals("E-mail address is not valid.", answer("OK"));
		type("txtEmail", "renamed@example.com");
		type("txtDescription", "x".repeat(256));
		click("btnSave");
		// The failed save leaves every stored field as it was, as the unchanged name shows.
		assertEquals("The request failed; nothing was changed.", answer("OK"));
		assertEquals("Name t5e1", stored("t5e1").getName());
		type("txtDescription", "About t5e1");
		click("btnResetPassword");
		// The reset dialog shows the new password, eight letters or digits; after the save it
		// verifies and Password1 no longer does.
		String password = answer("OK");
		assertTrue(password.matches("[0-9a-zA-Z]{8}"));
		click("btnSave");
		assertEquals("User has been saved successfully.", answer("OK"));
		type("txtUserName", "t5e1");
		click("btnSearch");
		assertEquals("[[1, t5e1, ********, CO Business Admin, About t5e1, CO Admin, Bank Dua, -, Inactive, 01-01-2026, 01-01-2099, EditDelete]]", rows().toString());
		assertEquals("Renamed renamed@example.com", stored("t5e1").getName() + " " + stored("t5e1").getEmail());
		assertTrue(passwordIs("t5e1", password));
		assertFalse(passwordIs("t5e1", "Password1"));

		user("t5e2", "SYS_ADM", null, "SYS_ADM", "A", "2026-01-01", "2099-01-01");
		type("txtUserName", "t5e2");
		click("btnSearch");
		clickInRow("t5e2", "Edit");
		// Switching the type away and back before saving still lets a system admin without a CO
		// save.
		select("lbAdminType", "Merchant Admin");
		select("lbAdminType", "System Admin");
		type("txtName", "Still system");
		click("btnSave");
		assertEquals("User has been saved successfully.", answer("OK"));
		assertEquals("Still system", stored("t5e2").getName());
	}

	@Test
	public void userMaintenanceListsLocksAndUnlocks() throws Exception {
		User locked = user("t5m1", "CO_ADM", "CO1", "CO_ADM", "A", "2026-01-01", "2099-01-01");
		// The lock and a retry count of 3 are set through updateUser after the first save.
		locked.setLocked(true);
		locked.setRetryCounter(3);
		bean("userService", UserService.class).updateUser(locked);
		user("t5m2", "CO_ADM", "CO2", "CO_BUS_ADM", "I", "2026-01-01", "2099-01-01");
		open("userMaintenanceSearch", null);
		type("txtLoginId", "T5M");
		click("btnSearch");
		// Rows hold the number, login id, name, role, status and lock actions; "T5M" matches
		// regardless of case.
		assertEquals("[[1, t5m1, Name t5m1, CO Admin, Active, LockUnlock], [2, t5m2, Name t5m2, CO Business Admin, Inactive, LockUnlock]]", rows().toString());
		type("txtFullName", "NAME T5M2");
		click("btnSearch");
		assertEquals("[t5m2]", loginIds());
		type("txtFullName", "");
		// This screen's CO list is lbCO, unlike lbCo on the user search screen.
		select("lbCO", "Bank Dua");
		click("btnSearch");
		assertEquals("[t5m2]", loginIds());
		select("lbCO", "-- Please Select --");
		click("btnSearch");

		clickInRow("t5m1", "Unlock");
		assertEquals("Are you sure you want to unlock this user?", answer("OK"));
		assertEquals("User has been unlocked.", answer("OK"));
		// Unlocking clears the flag and resets the retry count to 0.
		assertEquals("[false, 0]", lockAndRetries("t5m1"));
		clickInRow("t5m2", "Lock");
		answer("Cancel");
		// Cancel leaves t5m2 unlocked, with its retry count still null since nothing has set it.
		assertEquals("[false, null]", lockAndRetries("t5m2"));
		clickInRow("t5m2", "Lock");
		assertEquals("Are you sure you want to lock this user?", answer("OK"));
		assertEquals("User has been locked.", answer("OK"));
		// Locking sets only the flag; the retry count stays null.
		assertEquals("[true, null]", lockAndRetries("t5m2"));
		assertEquals("[t5m1, t5m2]", loginIds());
		assertEquals("1", rows().get(0).get(0));
	}

	static String lockAndRetries(String loginId) {
		// A new EntityManager starts with an empty persistence context, so the query reads the
		// rows as stored; getSingleResult throws unless exactly one user has the login id.
		EntityManager entityManager = bean("entityManagerFactory", EntityManagerFactory.class).createEntityManager();
		try {
			Object[] row = (Object[]) entityManager.createQuery("select u.locked, u.retryCounter from User u where u.loginId = :id").setParameter("id", loginId).getSingleResult();
			return Arrays.toString(row);
		} finally {
			entityManager.close();
		}
	}
}
