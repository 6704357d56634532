/*
 * Drives the email template, SMS content and whitelist screens in a browser. Each test makes an
 * organization of its own by a direct insert. It then saves rows for that organization through the
 * service beans or the add form, and picks the organization in the screen's list so the search
 * shows only its rows. The tests check paging by ten rows, shortening of long contents, deletes
 * with their confirmations, and the add and edit forms with their required fields.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.Test;
import org.openqa.selenium.By;
import org.springframework.jdbc.core.JdbcTemplate;

import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.entity.EmailTemplate;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.SmsContent;
import draritor.va.core.entity.WhiteList;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SmsContentService;
import draritor.va.core.service.WhiteListService;

public class ContentScreensTest extends ScreenTestBase {

	private static final String LONG = "Dear customer, your account has been activated today. Welcome!";

	/** A new organization of this test's own, so that its searches find only its rows. */
	private static Organization organization(String name) {
		// Code and name are both set to the given name, and the name lookup then returns the saved
		// organization.
		new JdbcTemplate(bean("dataSource", DataSource.class)).update("insert into Organization (organizationCode, name) values (?, ?)", name, name);
		return bean("organizationService", OrganizationService.class).findOrganizationByName(name);
	}

	private static String pagerInfo() {
		// The paging text sits in the parent of the paging component under the ZK class
		// z-paging-info and reads like "[ 11 - 11 / 11 ]": first row, last row and total.
		return el("paging").findElement(By.xpath("..")).findElement(By.cssSelector(".z-paging-info")).getText();
	}

	@Test
	public void emailSearchPagesShortensLongContentsAndDeletes() {
		Organization org = organization("Mail Paging Org");
		for (int i = 1; i <= 11; i++) {
			// Only the eleventh template has the long contents, and it alone lands on the second
			// page.
			bean("emailService", EmailService.class).save(new EmailTemplate(org, String.format("Mail %02d", i), i == 11 ? LONG : "Short", "ACTIVATION"));
		}
		open("emailSearch", null);
		select("lbSelectCO", "Mail Paging Org");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		// Contents longer than the cut show as their first 50 characters followed by "...".
		assertEquals("[[Mail Paging Org, Mail 11, " + LONG.substring(0, 50) + "..., ACTIVATION, EditDelete]]", rows().toString());

		clickInRow("Mail 11", "Delete");
		assertEquals("Are you sure you want to delete this email template?", answer("Cancel"));
		assertEquals(1, rows().size());
		clickInRow("Mail 11", "Delete");
		answer("OK");
		// After OK a second dialog reports the delete, and with page two emptied the grid shows
		// ten rows again.
		assertEquals("Email template deleted successfully.", answer("OK"));
		assertEquals(10, rows().size());
	}

	@Test
	public void emailAddRefusesAnEmptySubjectThenSavesAndEdits() {
		organization("Mail Add Org");
		open("emailSearch", null);
		click("btnAdd");
		select("lbSelectCO", "Mail Add Org");
		select("lbType", "Reset password");
		type("txtContents", "Open the link to reset your password.");
		click("btnSave");
		assertEquals("Please fill in the email subject.", answer("OK"));
		// The subject is typed with spaces around it and listed as "Reset it", so it is trimmed
		// before saving.
		type("txtSubject", " Reset it ");
		click("btnSave");
		assertEquals("Email template saved successfully.", answer("OK"));
		select("lbSelectCO", "Mail Add Org");
		click("btnSearch");
		// The type chosen by its label is listed by its code: Reset password as RESET_PASSWORD,
		// and after the edit Transaction notification as TRX_NOTIF.
		assertEquals("[[Mail Add Org, Reset it, Open the link to reset your password., RESET_PASSWORD, EditDelete]]", rows().toString());

		clickInRow("Reset it", "Edit");
		type("txtSubject", "Reset now");
		select("lbType", "Transaction notification");
		click("btnSave");
		assertEquals("Email template saved successfully.", answer("OK"));
		select("lbSelectCO", "Mail Add Org");
		click("btnSearch");
		assertEquals("[[Mail Add Org, Reset now, Open the link to reset your password., TRX_NOTIF, EditDelete]]", rows().toString());
	}

	@Test
	public void smsSearchPagesShortensLongContentsAndDeletes() {
		Organization org = organization("Sms Paging Org");
		for (int i = 1; i <= 11; i++) {
			bean("smsContentService", SmsContentService.class).save(new SmsContent(org, i == 11 ? LONG : "Sms " + i, "OTP"));
		}
		open("smsContentSearch", null);
		select("lbSelectCO", "Sms Paging Org");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		String shortened = LONG.substring(0, 50) + "...";
		assertEquals("[[Sms Paging Org, " + shortened + ", OTP, EditDelete]]", rows().toString());

		// The row is found by the shortened text, as that is what its cell shows.
		clickInRow(shortened, "Delete");
		answer("OK");
		assertEquals("SMS content deleted successfully.", answer("OK"));
		assertEquals(10, rows().size());
	}

	@Test
	public void smsAddRefusesAMissingTypeThenSavesAndEdits() {
		organization("Sms Add Org");
		// Opened as "coadmin" rather than the default user; the organization list still offers
		// this test's new organization.
		open("smsContentSearch", "coadmin");
		click("btnAdd");
		select("lbSelectCO", "Sms Add Org");
		type("txtContents", "Your OTP is {otp}");
		click("btnSave");
		// Contents alone do not save, because the SMS type is required.
		assertEquals("Please select the SMS type.", answer("OK"));
		select("lbType", "One-time password");
		click("btnSave");
		assertEquals("SMS content saved successfully.", answer("OK"));
		select("lbSelectCO", "Sms Add Org");
		click("btnSearch");
		assertEquals("[[Sms Add Org, Your OTP is {otp}, OTP, EditDelete]]", rows().toString());

		clickInRow("Your OTP is {otp}", "Edit");
		type("txtContents", "Your code is {otp}");
		select("lbType", "Transaction notification");
		click("btnSave");
		assertEquals("SMS content saved successfully.", answer("OK"));
		select("lbSelectCO", "Sms Add Org");
		click("btnSearch");
		assertEquals("[[Sms Add Org, Your code is {otp}, TRX_NOTIF, EditDelete]]", rows().toString());
	}

	@Test
	public void whiteListSearchPagesByOrganizationAndTypeWithTheWholeTotalAndDeletes() {
		Organization org = organization("White Paging Org");
		for (int i = 1; i <= 12; i++) {
			WhiteList wl = new WhiteList();
			wl.setOrganization(org);
			// Eleven entries are SCP type and the twelfth is other type, so the SCP filter gives a
			// full page plus one row.
			wl.setType(i == 12 ? TransactionConstant.OTHER_TYPE : TransactionConstant.SCP_TYPE);
			wl.setIpAddress("10.7.0." + i);
			wl.setDescription("Host " + i);
			bean("whiteListService", WhiteListService.class).save(wl);
		}
		open("whiteListSearch", null);
		select("lbSelectCO", "White Paging Org");
		select("lbType", "SCP TYPE");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[10.7.0.11, Host 11, White Paging Org, SCP TYPE, EditDelete]]", rows().toString());
		// The pager counts the whole filtered total, 11, not just the rows on the page.
		assertEquals("[ 11 - 11 / 11 ]", pagerInfo());

		clickInRow("10.7.0.11", "Delete");
		answer("OK");
		assertEquals("Whitelist entry deleted successfully.", answer("OK"));
		assertEquals(10, rows().size());
		// After the delete the pager shows the first page of the ten entries left.
		assertEquals("[ 1 - 10 / 10 ]", pagerInfo());
		select("lbType", "OTHER TYPE");
		click("btnSearch");
		assertEquals("[[10.7.0.12, Host 12, White Paging Org, OTHER TYPE, EditDelete]]", rows().toString());
	}

	@Test
	public void whiteListAddRefusesAnEmptyIpAddressThenSavesAndEditsIt() {
		organization("White Add Org");
		open("whiteListSearch", null);
		click("btnAdd");
		select("lbSelectCO", "White Add Org");
		select("lbType", "NON SCP TYPE");
		type("description", "Office");
		click("btnSave");
		// A description alone does not save, because the IP address is required.
		assertEquals("Please fill in the IP address.", answer("OK"));
		type("ipAddress", "192.168.5.1");
		click("btnSave");
		assertEquals("Whitelist entry saved successfully.", answer("OK"));
		select("lbSelectCO", "White Add Org");
		click("btnSearch");
		assertEquals("[[192.168.5.1, Office, White Add Org, NON SCP TYPE, EditDelete]]", rows().toString());

		clickInRow("192.168.5.1", "Edit");
		// In edit the organization and type show as fixed labels, not lists, so only the IP
		// address and the description change.
		assertEquals("White Add Org NON SCP TYPE", el("lbconame").getText() + " " + el("lbtype").getText());
		type("ipAddress", "192.168.5.2");
		type("description", "Branch office");
		click("btnSave");
		assertEquals("Whitelist entry saved successfully.", answer("OK"));
		select("lbSelectCO", "White Add Org");
		click("btnSearch");
		assertEquals("[[192.168.5.2, Branch office, White Add Org, NON SCP TYPE, EditDelete]]", rows().toString());
	}
}
