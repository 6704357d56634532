/*
 * Tests UserService's two user searches against seeded organizations, sub-organizations and
 * function groups. user stores a user tied to an organization found by name, an optional
 * sub-organization found by name and a role found by code. search turns its flags into criteria
 * taken from one sample user, and its date strings into day bounds. Results are compared as lists
 * of login ids in the order they are returned.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SubOrganizationService;
import draritor.va.core.service.UserService;

public class UserServiceTest extends ServiceTestBase {

	@Autowired
	private UserService userService;
	@Autowired
	private OrganizationService organizationService;
	@Autowired
	private SubOrganizationService subOrganizationService;
	@Autowired
	private FunctionGroupService functionGroupService;

	private static Date day(String date) {
		return Date.from(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * A null subOrgName leaves the sub-organization unset; a name that is not found makes get()
	 * throw.
	 */
	private User user(String loginId, String name, String status, String type, String orgName, String subOrgName, String role, String from, String to) throws Exception {
		User user = new User();
		user.setLoginId(loginId);
		user.setName(name);
		user.setStatus(status);
		user.setType(type);
		user.setOrganization(organizationService.findOrganizationByName(orgName));
		if (subOrgName != null) {
			user.setSubOrg(subOrganizationService.getAllSubOrganization(user.getOrganization().getOrganizationId()).stream().filter(s -> s.getName().equals(subOrgName)).findFirst().get());
		}
		user.setFunctionGroup(functionGroupService.getByFunctionGroupCode(role));
		user.setEffectiveDateFrom(day(from));
		user.setEffectiveDateTo(day(to));
		userService.saveUser(user);
		return user;
	}

	private static String ids(List<User> users) {
		return users.stream().map(User::getLoginId).collect(Collectors.toList()).toString();
	}

	/**
	 * Each flag passes the matching field of like, or null; from is cut to the start of its day
	 * and to is moved to one millisecond before midnight, so a to-date of 2026-06-30 covers that
	 * whole day. Offset 0 and limit -1 return every match.
	 */
	private String search(String loginId, String status, String type, User like, boolean org, boolean subOrg, boolean role, String from, String to) throws Exception {
		return ids(userService.searchUser(loginId, status, type, org ? like.getOrganization() : null, subOrg ? like.getSubOrg() : null, role ? like.getFunctionGroup() : null,
				FormatterUtil.discardTimeDetail(from == null ? null : day(from)), FormatterUtil.setOneMilisecondBeforeMidnight(to == null ? null : day(to)), null, 0, -1));
	}

	@Test
	public void searchUserAppliesEachGivenCriterionAndTheEffectiveRange() throws Exception {
		// The four users differ by one or two traits: sfB by sub-organization and a 1 July end,
		// sfC by status, organization and a 28 February start, and sfD by type and role.
		User a = user("sfA", "A", "A", "CO_ADM", "Bank Satu", "Satu Utara", "CO_ADM", "2026-03-01", "2026-06-30");
		user("sfB", "B", "A", "CO_ADM", "Bank Satu", "Satu Selatan", "CO_ADM", "2026-03-01", "2026-07-01");
		user("sfC", "C", "I", "CO_ADM", "Bank Dua", null, "CO_BUS_ADM", "2026-02-28", "2026-06-30");
		user("sfD", "D", "A", "MERCHANT", "Bank Satu", null, "CO_BUS_ADM", "2026-03-01", "2026-06-30");
		// Upper-case "SF" still matches, and an empty status filters nothing.
		assertEquals("[sfA, sfB, sfC, sfD]", search("SF", "", null, a, false, false, false, null, null));
		assertEquals("[sfC]", search("sf", "I", null, a, false, false, false, null, null));
		assertEquals("[sfD]", search("sf", null, "MERCHANT", a, false, false, false, null, null));
		assertEquals("[sfA, sfB, sfD]", search("sf", null, null, a, true, false, false, null, null));
		// Adding Satu Utara to Bank Satu leaves only sfA.
		assertEquals("[sfA]", search("sf", null, null, a, true, true, false, null, null));
		assertEquals("[sfA, sfB]", search("sf", null, null, a, false, false, true, null, null));
		// sfC starts on 28 February, before the from-date, so it drops out.
		assertEquals("[sfA, sfB, sfD]", search("sf", null, null, a, false, false, false, "2026-03-01", null));
		// sfB ends on 1 July, after the to-date, so it drops out.
		assertEquals("[sfA, sfC, sfD]", search("sf", null, null, a, false, false, false, null, "2026-06-30"));
		assertEquals("[sfA, sfD]", search("sf", "A", null, a, false, false, false, "2026-03-01", "2026-06-30"));
	}

	@Test
	public void pagesStartAtTheOffsetAndHoldAtMostTheLimitUnlessItIsMinusOne() throws Exception {
		for (int i = 0; i < 5; i++) {
			user("pg" + i, "Paged", "A", "SYS_ADM", "VA System", null, "SYS_ADM", "2026-01-01", "2026-12-31");
		}
		// Offset 2 with limit 2 over pg0..pg4 gives pg2 and pg3.
		assertEquals("[pg2, pg3]", ids(userService.searchUser("pg", null, null, null, null, null, null, null, null, 2, 2)));
		// From offset 4 only pg4 remains, fewer than the limit.
		assertEquals("[pg4]", ids(userService.getUserByNameAndLoginIdAndCOAndRole(null, "pg", null, null, 4, 2)));
		assertEquals(5, userService.searchUser("pg", null, null, null, null, null, null, null, null, 0, -1).size());
		// An empty name filters nothing, and limit -1 returns every match from the offset on.
		assertEquals("[pg2, pg3, pg4]", ids(userService.getUserByNameAndLoginIdAndCOAndRole("", "pg", null, null, 2, -1)));
	}

	@Test
	public void maintenanceListFiltersByNameLoginIdOrganizationAndRole() throws Exception {
		User one = user("mtOne", "Maria Tan", "A", "CO_ADM", "Bank Satu", null, "CO_ADM", "2026-01-01", "2026-12-31");
		User two = user("mtTwo", "Budi Tan", "A", "CO_ADM", "Bank Dua", null, "CO_BUS_ADM", "2026-01-01", "2026-12-31");
		// xxThree shares mtOne's name but not the "mt" part of the login id.
		user("xxThree", "Maria Tan", "A", "CO_ADM", "Bank Satu", null, "CO_ADM", "2026-01-01", "2026-12-31");
		Organization bankDua = two.getOrganization();
		FunctionGroup coAdmin = one.getFunctionGroup();
		// Name and login id both match as parts of the value, ignoring case.
		assertEquals("[mtOne, mtTwo]", ids(userService.getUserByNameAndLoginIdAndCOAndRole("TAN", "MT", null, null, 0, -1)));
		assertEquals("[mtOne, xxThree]", ids(userService.getUserByNameAndLoginIdAndCOAndRole("maria", "", null, null, 0, -1)));
		assertEquals("[mtTwo]", ids(userService.getUserByNameAndLoginIdAndCOAndRole(null, "mt", bankDua, null, 0, -1)));
		assertEquals("[mtOne]", ids(userService.getUserByNameAndLoginIdAndCOAndRole(null, "mt", null, coAdmin, 0, -1)));
		// Organization and role must both hold: mtTwo is in Bank Dua but is not a CO admin.
		assertEquals("[]", ids(userService.getUserByNameAndLoginIdAndCOAndRole(null, "mt", bankDua, coAdmin, 0, -1)));
	}
}
