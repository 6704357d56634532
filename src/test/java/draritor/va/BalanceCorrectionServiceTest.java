/*
 * Tests the queries behind the balance-correction screens: the members of an organization filtered
 * by VA number, and the requests waiting at a step. It also holds the static member and correction
 * helpers that BalanceCorrectionScreensTest reuses. member writes rows with plain SQL, while
 * correction saves through the service. The results are compared as "VA amount" strings, so their
 * order is asserted.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import draritor.va.core.entity.BalanceCorrection;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.service.BalanceCorrectionService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;

public class BalanceCorrectionServiceTest extends ServiceTestBase {

	@Autowired
	private DataSource dataSource;
	@Autowired
	private OrganizationMemberService organizationMemberService;
	@Autowired
	private BalanceCorrectionService balanceCorrectionService;
	@Autowired
	private OrganizationService organizationService;

	/** A member with an account of the given balance at the organization of the given code. */
	static void member(JdbcTemplate jdbc, String organizationCode, String va, String name, String balance) {
		// The login id is the VA number, and the mobile number is "08" followed by it.
		jdbc.update("insert into Member (loginId, name, mobileNumber) values (?, ?, ?)", va, name, "08" + va);
		// Inserts the account by insert-select, joining the new member to the organization with
		// the given code. If no organization has that code, the select yields no rows and no
		// account is inserted.
		jdbc.update("insert into OrganizationMember (balanceSummary, member_memberId, organization_organizationId) select ?, m.memberId, o.organizationId"
				+ " from Member m, Organization o where m.loginId = ? and o.organizationCode = ?", new BigDecimal(balance), va, organizationCode);
	}

	/** A request waiting at the step for the member's account at the organization. */
	static BalanceCorrection correction(BalanceCorrectionService service, OrganizationMember member, String step, String amount) {
		// The request is saved as an add of type "Top Up" with status PENDING, at whatever step
		// the caller gives.
		BalanceCorrection correction = new BalanceCorrection();
		correction.setOrganizationMember(member);
		correction.setAccount(member.getMember().getLoginId());
		correction.setAmount(new BigDecimal(amount));
		correction.setType("Top Up");
		correction.setAction("add");
		correction.setStatus("PENDING");
		correction.setStep(step);
		service.save(correction);
		return correction;
	}

	private static List<String> vas(List<OrganizationMember> members) {
		return members.stream().map(m -> m.getMember().getLoginId() + " " + m.getBalanceSummary()).collect(Collectors.toList());
	}

	private static List<String> accounts(List<BalanceCorrection> corrections) {
		return corrections.stream().map(c -> c.getAccount() + " " + c.getAmount()).collect(Collectors.toList());
	}

	@Test
	public void membersAreTheOrganizationsFilteredByVaNumberAndPaged() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		member(jdbc, "CO1", "99001003", "Three", "30.00");
		member(jdbc, "CO1", "99001001", "One", "10.00");
		member(jdbc, "CO1", "99001002", "Two", "20.00");
		member(jdbc, "CO2", "99001004", "Elsewhere", "40.00");
		Organization one = organizationService.findOrganizationByName("Bank Satu");
		// "9900100" matches the three CO1 members, and the CO2 member is left out by the
		// organization filter.
		assertEquals("[99001001 10.00, 99001002 20.00, 99001003 30.00]", vas(organizationMemberService.findOrganizationMember(null, "9900100", "", one, null, null, 0, -1)).toString());
		// Offset 1 with limit 1 returns the second member only.
		assertEquals("[99001002 20.00]", vas(organizationMemberService.findOrganizationMember(null, "9900100", "", one, null, null, 1, 1)).toString());
		// Limit -1 returns every member from the offset on.
		assertEquals("[99001002 20.00, 99001003 30.00]", vas(organizationMemberService.findOrganizationMember(null, "9900100", "", one, null, null, 1, -1)).toString());
		// "1003" matches the end of a VA number, so any part of it can match.
		assertEquals("[99001003 30.00]", vas(organizationMemberService.findOrganizationMember(null, "1003", "", one, null, null, 0, 10)).toString());
		// a member of another organization is found only with its own organization
		assertEquals(null, organizationMemberService.findOrganizationMemberByLoginIdAndIssuer("99001004", "CO1"));
		OrganizationMember elsewhere = organizationMemberService.findOrganizationMemberByLoginIdAndIssuer("99001004", "CO2");
		assertEquals("Elsewhere", elsewhere.getMember().getName());
		// The lookup by organization id keeps to the organization in the same way.
		assertEquals(null, organizationMemberService.getOrganizationMemberByLoginIdAndOrgId("99001004", one.getOrganizationId()));
		assertEquals(elsewhere.getOrganizationMemberId(), organizationMemberService.getOrganizationMemberByLoginIdAndOrgId("99001004",
				elsewhere.getOrganization().getOrganizationId()).getOrganizationMemberId());
	}

	@Test
	public void correctionsAreThoseWaitingAtTheStepOfTheOrganizationFilteredAndPaged() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		member(jdbc, "CO1", "99002001", "One", "0.00");
		member(jdbc, "CO2", "99002002", "Two", "0.00");
		OrganizationMember one = organizationMemberService.findOrganizationMemberByLoginIdAndIssuer("99002001", "CO1");
		OrganizationMember two = organizationMemberService.findOrganizationMemberByLoginIdAndIssuer("99002002", "CO2");
		correction(balanceCorrectionService, one, "CHECKER", "1.00");
		correction(balanceCorrectionService, two, "CHECKER", "2.00");
		correction(balanceCorrectionService, one, "CHECKER", "3.00");
		correction(balanceCorrectionService, one, "FINANCE", "4.00");
		correction(balanceCorrectionService, one, "", "5.00");
		Long co1 = one.getOrganization().getOrganizationId();
		// With no organization, all organizations' requests at CHECKER are returned in the order
		// they were saved. The FINANCE request and the one with an empty step are left out.
		assertEquals("[99002001 1.00, 99002002 2.00, 99002001 3.00]", accounts(balanceCorrectionService.getAllBalanceCorrectionCO("CHECKER", "9900200", null, 0, -1)).toString());
		// Narrowing to CO1 drops the CO2 request of 2.00.
		assertEquals("[99002001 1.00, 99002001 3.00]", accounts(balanceCorrectionService.getAllBalanceCorrectionCO("CHECKER", "9900200", co1, 0, -1)).toString());
		// Offset 1 with limit 1 skips the 1.00 request.
		assertEquals("[99002001 3.00]", accounts(balanceCorrectionService.getAllBalanceCorrectionCO("CHECKER", "9900200", co1, 1, 1)).toString());
		assertEquals("[99002002 2.00]", accounts(balanceCorrectionService.getAllBalanceCorrectionCO("CHECKER", "2002", null, 0, 10)).toString());
		// The FINANCE step sees only its own request.
		assertEquals("[99002001 4.00]", accounts(balanceCorrectionService.getAllBalanceCorrectionCO("FINANCE", "9900200", co1, 0, -1)).toString());
		// a user of a role without a step sees nothing, not the finished requests
		assertEquals(0, balanceCorrectionService.getAllBalanceCorrectionCO(null, "9900200", null, 0, -1).size());
	}
}
