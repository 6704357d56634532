/*
 * Drives the event management and refund rules screens in a browser, after seeding rows straight
 * through the service beans, and checks the grids, dialogs, messages and audit records that
 * follow. The event and refundRule helpers write fixtures directly, so each test starts from known
 * rows instead of building them through the screens. The audits helper reads AuditTrail with JPQL
 * to check what an edit recorded, and selected reads the label a list box shows. Each test opens a
 * screen either with no user name or as "coadmin" and then walks the screen in order. Every dialog
 * is answered before the next click, and a search runs before rows are read.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.persistence.EntityManagerFactory;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

import draritor.va.core.entity.OrganizationEvent;
import draritor.va.core.entity.RefundRules;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.RefundRulesService;

public class EventRefundScreensTest extends ScreenTestBase {

	/**
	 * The end date is pinned far ahead, so fixtures differ only in code, name, organization and
	 * start date. The start string must be yyyy-MM-dd or parse throws. The organization is looked
	 * up by its display name.
	 */
	private static void event(String code, String name, String organization, String start) throws Exception {
		OrganizationEvent event = new OrganizationEvent();
		event.setEventCode(code);
		event.setEventName(name);
		event.setOrganization(bean("organizationService", OrganizationService.class).findOrganizationByName(organization));
		event.setStartedDate(new SimpleDateFormat("yyyy-MM-dd").parse(start));
		event.setEndedDate(new SimpleDateFormat("yyyy-MM-dd").parse("2030-01-01"));
		bean("organizationEventService", OrganizationEventService.class).save(event);
	}

	/**
	 * Stores the raw codes BILL and MEMBER. The grid shows these codes, while the add and edit
	 * forms show the labels "Bill Payment" and "Member VA", as the refund tests assert.
	 */
	private static void refundRule(String organization, String va) throws Exception {
		RefundRules rule = new RefundRules();
		rule.setOrganization(bean("organizationService", OrganizationService.class).findOrganizationByName(organization));
		rule.setTransactionTypeCode("BILL");
		rule.setDestinationType("MEMBER");
		rule.setVaDestination(va);
		bean("refundRulesService", RefundRulesService.class).saveRefundRules(rule);
	}

	/** The before and after texts of the audit records of the menu written by the user. */
	private static List<Object[]> audits(String menu, String actor) {
		// Filters only by menu and actor, so callers pick the record they want by its content.
		// Each row is a two-element array: index 0 is the before text and index 1 is the after
		// text.
		return bean("entityManagerFactory", EntityManagerFactory.class).createEntityManager()
				.createQuery("select a.before, a.after from AuditTrail a where a.menu = :menu and a.actor = :actor", Object[].class)
				.setParameter("menu", menu).setParameter("actor", actor).getResultList();
	}

	/**
	 * Returns the visible label of the chosen option, not its value, so assertions compare labels
	 * such as "Bill Payment".
	 */
	private static String selected(String id) {
		return new Select(el(id)).getFirstSelectedOption().getText();
	}

	@Test
	public void eventSearchFiltersByNameDateAndOrganizationAndDeletesAfterConfirmation() throws Exception {
		event("SRCH0001", "Harvest Fair", "Bank Dua", "2026-05-10");
		event("SRCH0002", "Harvest Fair", "Bank Satu", "2026-05-10");
		event("SRCH0003", "Harvest Fair", "Bank Dua", "2026-04-01");
		open("eventManagement", null);
		type("txtEventName", "harvest f");
		// The date box wraps an inner input, so keys go to that input. Blurring it lets the widget
		// take the typed text before the search runs.
		WebElement date = el("dbStartedDate").findElement(By.tagName("input"));
		date.sendKeys("2026-05-01");
		js("arguments[0].blur()", date);
		select("lbCo", "Bank Dua");
		click("btnSearch");
		// The grid renders dates as dd-MM-yyyy although fixtures are saved from yyyy-MM-dd. The
		// last cell joins the texts of the row's action links.
		assertEquals("[[SRCH0001, Harvest Fair, 10-05-2026, 01-01-2030, EditViewDelete]]", rows().toString());

		// Cancel on the confirmation must leave the row in place. answer returns the dialog text,
		// which is what gets compared here.
		clickInRow("SRCH0001", "Delete");
		assertEquals("Are you sure you want to delete this event?", answer("Cancel"));
		assertEquals(1, rows().size());
		clickInRow("SRCH0001", "Delete");
		// OK on the confirmation is followed by a second dialog reporting success, so both must be
		// answered before the grid is read.
		answer("OK");
		assertEquals("Event deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
	}

	@Test
	public void coAdminSearchesAndPagesOnlyTheOwnOrganizationsEvents() throws Exception {
		// Eleven own-organization events against ten rows per page put exactly COPG0011 on page
		// two. COPG9999 has the same prefix but belongs to another organization, so it must never
		// show for coadmin.
		for (int i = 1; i <= 11; i++) {
			event(String.format("COPG%04d", i), "Paged", "Bank Satu", "2026-02-01");
		}
		event("COPG9999", "Paged", "Bank Dua", "2026-02-01");
		open("eventManagement", "coadmin");
		// The CO filter row is hidden for an organization user, whose organization is fixed.
		assertEquals("none", el("rowCo").getCssValue("display"));
		type("txtEventCode", "copg");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[COPG0011, Paged, 01-02-2026, 01-01-2030, EditViewDelete]]", rows().toString());
		clickInRow("COPG0011", "Delete");
		answer("OK");
		answer("OK");
		// Deleting the lone page-two row leaves 11 − 1 = 10 rows and a total of 10; the other
		// organization's event is never counted.
		assertEquals(10, rows().size());
		assertEquals(10, total());
	}

	@Test
	public void eventRegisterChecksTheCodeThenSavesUnderTheUsersOrganization() {
		// "SHORT" has 5 characters, one under the 6-character minimum. "LAUNCH2026" has 10, the
		// maximum, so it passes the length rule.
		open("eventManagement", "coadmin");
		click("btnRegister");
		type("txtEventCode", "SHORT");
		type("txtEventName", "Launch");
		click("btnSave");
		assertEquals("Event code must be 6 to 10 characters long.", answer("OK"));
		type("txtEventCode", "LAUNCH2026");
		click("btnSave");
		assertEquals("Event saved successfully.", answer("OK"));
		click("btnRegister");
		type("txtEventCode", "LAUNCH2026");
		type("txtEventName", "Again");
		click("btnSave");
		assertEquals("Event code is already registered. Please enter a new code.", answer("OK"));
		// Cancel leaves the register form with the duplicate code unsaved and returns to the
		// search screen.
		click("btnCancel");
		type("txtEventCode", "LAUNCH2026");
		click("btnSearch");
		assertEquals("[LAUNCH2026, Launch]", rows().get(0).subList(0, 2).toString());
		// The register form offers no CO choice, so the saved organization comes from the
		// logged-in coadmin user.
		assertEquals("Bank Satu", bean("organizationEventService", OrganizationEventService.class).findOneByEventCode("LAUNCH2026").getOrganization().getName());
	}

	@Test
	public void eventEditChangesTheNameAndIsAudited() throws Exception {
		event("EDIT0001", "Old name", "Bank Dua", "2026-07-01");
		open("eventManagement", null);
		type("txtEventCode", "EDIT0001");
		click("btnSearch");
		clickInRow("EDIT0001", "Edit");
		assertEquals("EDIT0001", el("lblEventCode").getText());
		// An empty name is refused before anything is updated.
		type("txtEventName", "");
		click("btnUpdate");
		assertEquals("Please fill in the event name.", answer("OK"));
		type("txtEventName", "New name");
		click("btnUpdate");
		assertEquals("Event updated successfully.", answer("OK"));
		type("txtEventCode", "EDIT0001");
		click("btnSearch");
		assertEquals("New name", rows().get(0).get(1));
		// The row is chosen by its before text containing the code, since audits returns every
		// record of this menu and actor. The screen was opened with no user name, yet the record
		// is filed under actor "sysadmin".
		Object[] audit = audits("Organization Event Management", "sysadmin").stream().filter(a -> a[0].toString().contains("EDIT0001")).findFirst().get();
		// Audit texts hold field:value pairs, each ended by a comma. Matching "eventName:Old
		// name," therefore pins the whole value rather than a prefix of it.
		assertTrue(audit[0] + " / " + audit[1], audit[0].toString().contains("eventName:Old name,") && audit[1].toString().contains("eventName:New name,"));
	}

	@Test
	public void eventViewShowsTheEventAndGoesBack() throws Exception {
		event("VIEW0001", "Shown", "Bank Dua", "2026-08-15");
		open("eventManagement", null);
		type("txtEventCode", "VIEW0001");
		click("btnSearch");
		clickInRow("VIEW0001", "View");
		// Whitespace in the view window's text is collapsed to single spaces, so the label and
		// value pairs compare as one line whatever the layout.
		assertTrue(el("btnBack").findElement(By.xpath("ancestor::div[contains(@class,'z-window')]")).getText()
				.replaceAll("\\s+", " ").contains("Event code VIEW0001 Event name Shown Start date 15-08-2026 End date 01-01-2030 CO Bank Dua"));
		click("btnBack");
		// Back returns to the search screen, whose Register button is visible again.
		assertTrue(el("btnRegister").isDisplayed());
	}

	@Test
	public void systemAdminAddsEditsAndViewsARefundRuleOfAnyOrganization() throws Exception {
		refundRule("Bank Satu", "SYSRR-1");
		open("refundRulesManagement", null);
		// The system-level user sees rules of every organization, with codes rather than labels in
		// the grid.
		assertTrue(rows().toString().contains("[Bank Satu, BILL, MEMBER, SYSRR-1, EditView]"));
		click("btnAdd");
		select("lbTrxType", "Bill Payment");
		select("lbDestinationType", "Member VA");
		type("txtVaDestination", "SYSRR-1");
		click("btnSave");
		// A missing CO is reported before the duplicate check. Once the CO is chosen, the same
		// four values as the fixture count as a duplicate.
		assertEquals("Please select a CO (organization).", answer("OK"));
		select("lbCo", "Bank Satu");
		click("btnSave");
		assertEquals("This refund rule is already registered.", answer("OK"));
		select("lbCo", "Bank Dua");
		// A different organization and VA destination make the rule new, so it saves.
		type("txtVaDestination", "SYSRR-2");
		click("btnSave");
		assertEquals("Refund rule saved successfully.", answer("OK"));
		assertTrue(rows().toString().contains("[Bank Dua, BILL, MEMBER, SYSRR-2, EditView]"));

		clickInRow("SYSRR-2", "Edit");
		// The edit form preselects each list with the stored rule's labels.
		assertEquals("Bank Dua Bill Payment Member VA", selected("lbCo") + " " + selected("lbTrxType") + " " + selected("lbDestinationType"));
		select("lbTrxType", "Cash Withdrawal");
		click("btnUpdate");
		assertEquals("Refund rule updated successfully.", answer("OK"));
		// Changing the type turns BILL into CSHWD in the grid. The audit must hold the old code in
		// the before text and the new code, VA destination and CO in the after text.
		assertTrue(rows().toString().contains("[Bank Dua, CSHWD, MEMBER, SYSRR-2, EditView]"));
		assertTrue(audits("Refund Rules Management", "sysadmin").stream().anyMatch(a -> a[0].toString().contains("transactionTypeCode:BILL")
				&& a[1].toString().contains("transactionTypeCode:CSHWD") && a[1].toString().contains("vaDestination:SYSRR-2,") && a[1].toString().contains("co:Bank Dua,")));

		clickInRow("SYSRR-2", "View");
		assertEquals("Bank Dua Cash Withdrawal Member VA SYSRR-2", el("lblCo").getText() + " " + el("lblTrxType").getText() + " "
				+ el("lblDestinationType").getText() + " " + el("lblVaDestination").getText());
		click("btnBack");
		assertTrue(el("btnAdd").isDisplayed());
	}

	@Test
	public void coAdminAddsEditsAndViewsRefundRulesOfTheOwnOrganizationOnly() throws Exception {
		// A rule of another organization is seeded so the allMatch check below can prove coadmin
		// sees only its own rules.
		refundRule("Bank Dua", "OTHER-CO");
		open("refundRulesManagement", "coadmin");
		click("btnAdd");
		// The CO row is hidden for coadmin, and the grid shows the rule filed under coadmin's
		// organization.
		assertEquals("none", el("rowCo").getCssValue("display"));
		select("lbTrxType", "Merchant Payment");
		select("lbDestinationType", "Merchant VA");
		click("btnSave");
		// An empty VA destination is refused, even after both lists are chosen.
		assertEquals("Please fill in the VA destination.", answer("OK"));
		type("txtVaDestination", "CORR-1");
		click("btnSave");
		assertEquals("Refund rule saved successfully.", answer("OK"));
		assertTrue(rows().toString().contains("[Bank Satu, MRCPAY, MERCHANT, CORR-1, EditView]"));
		assertTrue(rows().stream().allMatch(row -> row.get(0).equals("Bank Satu")));

		clickInRow("CORR-1", "Edit");
		type("txtVaDestination", "CORR-2");
		click("btnUpdate");
		assertEquals("Refund rule updated successfully.", answer("OK"));
		clickInRow("CORR-2", "View");
		// The view screen also hides the CO row for an organization user.
		assertEquals("none", el("rowCo").getCssValue("display"));
		assertEquals("Merchant Payment Merchant VA CORR-2", el("lblTrxType").getText() + " " + el("lblDestinationType").getText() + " "
				+ el("lblVaDestination").getText());
	}
}
