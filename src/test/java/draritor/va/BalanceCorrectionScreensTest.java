/*
 * Drives the balance-correction and approval screens in a browser through the ScreenTestBase
 * helpers. Data is set up behind the screens: members are inserted with SQL and pending requests
 * are saved, both through BalanceCorrectionServiceTest's helpers at organization CO1. The tests
 * walk a maker's request, refusals for other roles, paging and rejection in the checker list, and
 * a checker-then-finance approval that changes the stored balance. The approval sends a
 * notification to a WOI server process started on a free port. URLWOI is pointed at that process
 * and put back in a finally block.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.Gson;

import draritor.va.core.entity.BalanceCorrection;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SystemParameter;
import draritor.va.core.service.BalanceCorrectionService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.SystemParameterService;

public class BalanceCorrectionScreensTest extends ScreenTestBase {

	/**
	 * Builds a new template over the application's dataSource bean on each call, so inserts and
	 * updates here bypass the services.
	 */
	private static JdbcTemplate jdbc() {
		return new JdbcTemplate(bean("dataSource", DataSource.class));
	}

	/**
	 * Reads the member back through the service so that the returned entity carries its id and
	 * organization.
	 */
	private static OrganizationMember member(String va, String balance) {
		BalanceCorrectionServiceTest.member(jdbc(), "CO1", va, "Member " + va, balance);
		return stored(va);
	}

	/**
	 * The request waits at step CHECKER as a "Top Up" with action "add".
	 */
	private static BalanceCorrection correction(OrganizationMember member, String amount) {
		return BalanceCorrectionServiceTest.correction(bean("balanceCorrectionService", BalanceCorrectionService.class), member, "CHECKER", amount);
	}

	/** Checks a radio button. */
	private static void check(String id) {
		// ZK's $ selector finds the widget by its id, and $n('real') gives its underlying input,
		// which receives the click.
		js("zk.$('$" + id + "').$n('real').click()");
		idle();
	}

	/**
	 * Deleting the cookies drops the previous session, so the page opens under a new sign-in as
	 * loginId before the search by VA number.
	 */
	private static void signIn(String page, String loginId, String va) {
		driver.manage().deleteAllCookies();
		open(page, loginId);
		type("txVaNumber", va);
		click("btnSearch");
	}

	@Test
	public void membersOfTheOrganizationAreListedByVaNumberAndPaged() {
		for (int i = 1; i <= 11; i++) {
			// %02d pads the counter, giving VA numbers 7710001 to 7710011 with balances 1.00 to
			// 11.00.
			member(String.format("77100%02d", i), i + ".00");
		}
		// This account matches the searched prefix but belongs to CO2, so the total must stay 11.
		BalanceCorrectionServiceTest.member(jdbc(), "CO2", "7710012", "Elsewhere", "0.00");
		signIn("balanceCorrection", "bcmaker", "77100");
		// A page holds 10 rows, which puts the eleventh member alone on the next page.
		assertEquals(11, total());
		assertEquals(10, rows().size());
		assertEquals("[1, Member 7710001, 7710001, 1.00, Correction]", rows().get(0).toString());
		nextPage();
		assertEquals("[[11, Member 7710011, 7710011, 11.00, Correction]]", rows().toString());
	}

	@Test
	public void correctionRequestRefusesAnOverdraftAndAWrongPasswordThenWaitsForTheChecker() {
		member("7720001", "100.00");
		signIn("balanceCorrection", "bcmaker", "7720001");
		clickInRow("7720001", "Correction");
		assertEquals("Bank Satu 7720001 Member 7720001 100.00", el("lbCo").getText() + " " + el("lbVaNumber").getText() + " "
				+ el("lbVaName").getText() + " " + el("lbBalanceActual").getText());
		check("correct");
		check("deduct");
		type("txtCorrection", "150");
		click("btnSet");
		// Deducting 150 from 100 previews -50.00.
		assertEquals("-50.00", el("lbBalanceCorrected").getText());
		type("txtPassword", "Password1");
		click("btnSave");
		assertEquals("Insufficient balance: the balance cannot go below zero.", answer("OK"));
		// the amount changed without a new preview: the check uses the amount as typed
		type("txtCorrection", "30");
		// The amount of 30 passes the balance check, so this save fails only on the password.
		type("txtPassword", "Password2");
		click("btnSave");
		assertEquals("Password is empty or invalid.", answer("OK"));
		type("txtPassword", "Password1");
		click("btnSave");
		assertEquals("The balance correction has been recorded and is waiting for approval.", answer("OK"));
		// The popup closes after a successful request.
		assertNull(el("winBalanceCorrectionManage"));
		List<BalanceCorrection> waiting = bean("balanceCorrectionService", BalanceCorrectionService.class).getAllBalanceCorrectionCO("CHECKER", "7720001", null, 0, -1);
		// The stored amount is 30.00, the amount typed last, not the 150 shown in the preview.
		assertEquals("1 30.00 Correction deduct", waiting.size() + " " + waiting.get(0).getAmount() + " " + waiting.get(0).getType() + " " + waiting.get(0).getAction());
	}

	@Test
	public void onlyAMakerRequestsACorrection() {
		member("7750001", "100.00");
		// Both the checker and the admin user are refused at save time.
		for (String user : new String[] { "bcchecker", "coadmin" }) {
			signIn("balanceCorrection", user, "7750001");
			clickInRow("7750001", "Correction");
			check("add");
			type("txtCorrection", "10");
			type("txtPassword", "Password1");
			click("btnSave");
			assertEquals(user, "Only a maker can request a balance correction.", answer("OK"));
		}
		// Neither refused attempt stored a row.
		assertEquals(0, (int) jdbc().queryForObject("select count(*) from BalanceCorrection where account = '7750001'", Integer.class));
	}

	@Test
	public void approvalListPagesFromTheStartAndReloadsAfterAReject() {
		OrganizationMember member = member("7730001", "0.00");
		for (int i = 1; i <= 11; i++) {
			correction(member, i + ".00");
		}
		// Counts every request waiting at CHECKER in the organization, including rows that other
		// tests may have left, so the expected total is read rather than assumed.
		int waiting = bean("balanceCorrectionService", BalanceCorrectionService.class)
				.getAllBalanceCorrectionCO("CHECKER", "", member.getOrganization().getOrganizationId(), 0, -1).size();
		driver.manage().deleteAllCookies();
		open("balanceCorrectionApproval", "bcchecker");
		assertEquals(waiting, total());
		assertEquals(10, rows().size());

		// Filtering by this VA number narrows the list to the 11 requests made here, and the
		// eleventh is on page two.
		type("txVaNumber", "7730001");
		click("btnSearch");
		nextPage();
		assertEquals("[[11, 7730001, 11.00, Top Up, add, CorrectionReject]]", rows().toString());
		clickInRow("11.00", "Reject");
		type("txtReason", "Wrong account");
		click("btnSave");
		assertEquals("Your data has been saved", answer("OK"));
		// After the reject, the list reloads from the first page with the 10 requests that are
		// still waiting.
		assertEquals(10, total());
		assertEquals("[1, 7730001, 1.00, Top Up, add, CorrectionReject]", rows().get(0).toString());
		// A reject stores status REJECT and the typed reason, and leaves the step empty.
		assertEquals("{STATUS=REJECT, REMARKS=Wrong account, STEP=}", jdbc().queryForMap("select status, remarks, step from BalanceCorrection where account = ? and amount = 11", "7730001").toString());
	}

	@Test
	public void checkerThenFinanceApproveAndWoiIsNotified() throws Exception {
		OrganizationMember member = member("7740001", "1000.00");
		Long id = correction(member, "250.00").getBalanceCorrectionId();
		signIn("balanceCorrectionApproval", "bcchecker", "7740001");
		clickInRow("7740001", "Correction");
		// The preview adds the 250.00 request to the 1000.00 balance: 1,250.00.
		assertEquals("1,250.00", el("lbBalanceCorrected").getText());
		type("txtPassword", "Password1");
		// an overdraft typed without a new preview is refused
		check("deduct");
		type("txtCorrection", "5000");
		click("btnSave");
		assertEquals("Insufficient balance: the balance cannot go below zero.", answer("OK"));
		// so is one that the balance as stored now cannot bear
		jdbc().update("update OrganizationMember set balanceSummary = 100 where organizationMemberId = ?", member.getOrganizationMemberId());
		type("txtCorrection", "250.00");
		click("btnSave");
		assertEquals("Insufficient balance: the balance cannot go below zero.", answer("OK"));
		// Switching back to "add" makes the request valid again. The checker's approval then hands
		// it to finance, so the checker's list becomes empty.
		check("add");
		type("txtCorrection", "250.00");
		click("btnSave");
		assertEquals("The balance correction has been recorded and is waiting for approval.", answer("OK"));
		assertEquals(0, rows().size());
		// The checker's approval also creates a transaction header with status PND, linked through
		// coBankId.
		assertEquals("PND", jdbc().queryForObject("select status from TransactionHeader where coBankId = ?", String.class, id));

		Path dir = Files.createTempDirectory("woi");
		int port;
		// Binding port 0 yields a free port. The socket is closed before the server process binds
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process woi = new ProcessBuilder("java", "stubs/woi/WoiServer.java", "" + port, dir.toString()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("woi.out").toFile()).start();
		SystemParameterService parameters = bean("systemParameterService", SystemParameterService.class);
		SystemParameter url = parameters.getSystemParameterByCode("URLWOI");
		String seeded = url.getSystemParameterValue();
		try {
			// Polls up to 100 times at 200 ms intervals, about 20 seconds, before the test fails.
			for (int i = 0; !listening(port); i++) {
				assertTrue("WOI stand-in did not start", i < 100);
				Thread.sleep(200);
			}
			// URLWOI is changed only once the server accepts connections.
			url.setSystemParameterValue("http://localhost:" + port + "/woi");
			parameters.updateSystemParameter(url);
			signIn("balanceCorrectionApproval", "bcfinance", "7740001");
			clickInRow("7740001", "Correction");
			// Finance can see the amount but not change it.
			assertEquals("true", el("txtCorrection").getAttribute("readonly"));
			// a change of the balance since the popup opened stays
			jdbc().update("update OrganizationMember set balanceSummary = 1100 where organizationMemberId = ?", member.getOrganizationMemberId());
			type("txtPassword", "Password1");
			click("btnSave");
			assertEquals("The balance correction has been approved and saved.", answer("OK"));
			assertEquals(0, rows().size());
			// 1100 + 250 = 1350, which shows that the approval applies the amount to the balance
			// as stored at save time.
			assertEquals(0, new BigDecimal("1350").compareTo(stored("7740001").getBalanceSummary()));
			// The header goes to APP and the correction to APPROVE.
			assertEquals("APP APPROVE", jdbc().queryForObject("select h.status || ' ' || b.status from TransactionHeader h, BalanceCorrection b"
					+ " where h.coBankId = b.balanceCorrectionId and b.balanceCorrectionId = ?", String.class, id));
			@SuppressWarnings("unchecked")
			Map<String, String> notification = new Gson().fromJson(Files.readString(dir.resolve("notifications.log")).trim(), Map.class);
			// The transaction number starts with the action and the new balance 1350.00. Its
			// remainder varies, so the key is removed before the comparison.
			assertTrue(notification.remove("transactionNumber").startsWith("CORRECTION.ADD.1350.00."));
			// TreeMap sorts the keys so the string is stable. The account is the member's mobile
			// number, which member() stores as "08" + VA, giving 087740001.
			assertEquals("{account=087740001, action=add, correctionId=" + id + ", issuer=CO1, type=TopUp}", new TreeMap<>(notification).toString());
		} finally {
			// Restores the original URL and stops the process even when an assertion fails.
			url.setSystemParameterValue(seeded);
			parameters.updateSystemParameter(url);
			woi.destroy();
		}
	}

	private static OrganizationMember stored(String va) {
		// Finds the account at CO1 by the member's login id, which is the VA number.
		return bean("organizationMemberService", OrganizationMemberService.class).findOrganizationMemberByLoginIdAndIssuer(va, "CO1");
	}

	private static boolean listening(int port) {
		// The connect succeeds only once the server accepts on the port; any failure reads as not
		// yet listening.
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
