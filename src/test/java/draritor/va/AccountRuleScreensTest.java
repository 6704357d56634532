/*
 * Drives the account-rule screens in a browser through Selenium and checks what they show and what
 * they save. Helpers insert master rules and per-organization rule values directly through the
 * Spring services, so each test starts from known rows. The inherited open, type, click, select
 * and answer helpers then act on the page, and the dialog texts and grid rows are read back. The
 * tests cover adding and editing master rules, adding rule values with their input checks, paging,
 * viewing, editing and deleting values, and how a CO admin is kept to its own organization.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;
import org.openqa.selenium.By;

import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.service.MasterRuleService;
import draritor.va.core.service.OrganizationRuleService;
import draritor.va.core.service.OrganizationService;

/**
 * The tests also rely on rows they do not create: the master rule with code FDS, named Fraud
 * Detection, and the organizations, banks, currency and transaction type that they pick by name.
 */
public class AccountRuleScreensTest extends ScreenTestBase {

	/**
	 * The description is 'About ' plus the name, which is what the grid rows show for rules made
	 * here.
	 */
	private static MasterRule rule(String code, String name) {
		MasterRule rule = new MasterRule();
		rule.setRuleCode(code);
		rule.setRuleName(name);
		rule.setDescription("About " + name);
		bean("masterRuleService", MasterRuleService.class).saveMasterRule(rule);
		return rule;
	}

	private static Long org(String name) {
		// Resolves an organization name to its id, because the rule service takes ids.
		return bean("organizationService", OrganizationService.class).findOrganizationByName(name).getOrganizationId();
	}

	/**
	 * Stores a value for the organization with no transaction type and no bank, the given minimum,
	 * a maximum of 1 and a fixed effective-from date at local midnight. The grid shows the minimum
	 * as the default value, so 100 appears as 100.00.
	 */
	private static void value(MasterRule rule, String organization, int minimum) {
		OrganizationRule value = new OrganizationRule();
		value.setMasterRule(rule);
		value.setMinimum(new BigDecimal(minimum));
		value.setMaximum(BigDecimal.ONE);
		value.setEffectiveDateFrom(Date.from(LocalDate.of(2026, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		value.setOrganizationId(org(organization));
		bean("organizationRuleService", OrganizationRuleService.class).save(value);
	}

	/** Types a date (days from today) into a datebox. */
	private static void date(String id, int days) {
		// LocalDate.toString gives the ISO year-month-day form, and the datebox takes it as typed.
		type(id, LocalDate.now().plusDays(days).toString());
	}

	/** The date days from today as the screens show it. */
	private static String day(int days) {
		// Day, month and four-digit year with zero-padded day and month: day 8 of month 3 of year
		// Y prints 08-03-Y.
		return String.format("%1$td-%1$tm-%1$tY", LocalDate.now().plusDays(days));
	}

	private static String save() {
		// Returns the text of the dialog that follows the save, closing it with OK.
		click("btnSave");
		return answer("OK");
	}

	@Test
	public void ruleAddRefusesEmptyAndTakenCodesAndNamesThenSaves() {
		// A null user opens the screen as the default user; the last test passes a CO admin
		// instead.
		open("accountRuleSearch", null);
		click("btnAdd");
		type("txtRuleCode", "ADD_RULE");
		type("txtRuleName", "Added rule");
		// Errors come one at a time: first the missing description, then the taken code FDS, then
		// the taken name.
		assertEquals("Please fill in the description.", save());
		type("txtDescription", "Added by a test");
		type("txtRuleCode", "FDS");
		assertEquals("Rule code already exists. Please use another code.", save());
		type("txtRuleCode", "ADD_RULE");
		type("txtRuleName", "Fraud Detection");
		assertEquals("Rule name already exists. Please use another name.", save());
		type("txtRuleName", "Added rule");
		assertEquals("Account rule saved successfully.", save());
		// The name search ignores case: 'added RULE' finds 'Added rule'.
		type("txtRuleName", "added RULE");
		click("btnSearch");
		assertEquals("[[1, ADD_RULE, Added rule, Added by a test, EditDelete]]", rows().toString());
	}

	@Test
	public void ruleSearchPagesAndEditsTheDescriptionOnly() {
		// Zero-padded numbers make the code order put PGR11 last, alone on the second page of ten
		// rows.
		for (int i = 1; i <= 11; i++) {
			rule(String.format("PGR%02d", i), String.format("Paged rule %02d", i));
		}
		open("accountRuleSearch", null);
		type("txtRuleCode", "pgr");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[11, PGR11, Paged rule 11, About Paged rule 11, EditDelete]]", rows().toString());
		// The row's Delete button is present but disabled for this rule.
		assertFalse(el("gridSearchResult").findElement(By.xpath(".//button[normalize-space()='Delete']")).isEnabled());

		clickInRow("PGR11", "Edit");
		// In edit mode the name field is disabled, and an empty description is still refused.
		assertEquals("true", el("txtRuleName").getAttribute("disabled"));
		type("txtDescription", "");
		assertEquals("Please fill in the description.", save());
		type("txtDescription", "Changed");
		assertEquals("Account rule updated successfully.", save());
		// 'rule 11' matches only PGR11's name, so a single row comes back with the changed
		// description.
		type("txtRuleName", "rule 11");
		click("btnSearch");
		assertEquals("[[1, PGR11, Paged rule 11, Changed, EditDelete]]", rows().toString());
	}

	@Test
	public void valueAddChecksItsInputThenSavesForTheChosenCoOncePerBank() {
		open("accountRuleValueSearch", null);
		click("btnAdd");
		// On an empty form the rule is asked for first; the registered value must be a number; the
		// interval is reported missing once the value, unregistered value and currency are filled.
		assertEquals("Please select an account rule.", save());
		select("lbMasterRule", "Fraud Detection");
		type("txtDefaultValue", "5x");
		assertEquals("Default value (registered) must be a number.", save());
		type("txtDefaultValue", "5");
		type("txtDefaultValueUnregistered", "3");
		select("lbCurrency", "Rupiah");
		assertEquals("Please fill in the interval (minutes).", save());
		type("txtInterval", "60");
		date("dbEffectiveTo", 10);
		// The to date lies 10 days before the from date. The save still reports only the missing
		// CO, and once a CO is chosen the datebox's own error box rejects the range instead of a
		// dialog.
		date("dbEffectiveFrom", 20);
		assertEquals("Please select the CO name.", save());
		select("lbCoName", "Bank Dua");
		click("btnSave");
		// The error box names the from date in ISO form, that is today plus 20 days.
		assertEquals("Out of range (>= " + LocalDate.now().plusDays(20) + ").", driver.findElement(By.cssSelector(".z-errorbox")).getAttribute("textContent").trim());
		date("dbEffectiveTo", 30);
		// The bank-transfer type makes a bank required.
		select("lbTransactionType", "Transfer VA to Bank Account");
		assertEquals("Please select a bank.", save());
		select("lbBank", "BSA");
		assertEquals("Account rule value saved successfully.", save());

		click("btnAdd");
		select("lbMasterRule", "Fraud Detection");
		select("lbTransactionType", "Transfer VA to Bank Account");
		select("lbBank", "BSA");
		type("txtDefaultValue", "1");
		type("txtDefaultValueUnregistered", "1");
		type("txtInterval", "1");
		select("lbCurrency", "Rupiah");
		date("dbEffectiveFrom", 1);
		select("lbCoName", "Bank Dua");
		// A second value with the same rule, organization, type and bank is refused, while a
		// different bank is accepted, so the bank counts toward uniqueness.
		assertEquals("This rule already exists for the organization and transaction type.", save());
		select("lbBank", "BDU");
		assertEquals("Account rule value saved successfully.", save());
		select("lbCoName", "Bank Dua");
		select("lbTransactionType", "Transfer VA to Bank Account");
		type("txtRuleName", "fraud");
		click("btnSearch");
		// The first value runs from today plus 20 to today plus 30. The second starts at today
		// plus 1 and has no to date, which shows as an empty cell. Values show two decimals, so 5
		// appears as 5.00.
		assertEquals("[[Fraud Detection, Transfer VA to Bank Account, BSA, 5.00, IDR, " + day(20) + ", " + day(30) + ", EditViewDelete], "
				+ "[Fraud Detection, Transfer VA to Bank Account, BDU, 1.00, IDR, " + day(1) + ", , EditViewDelete]]", rows().toString());
	}

	@Test
	public void valueSearchPagesViewsEditsAndDeletesForTheSystemAdmin() {
		MasterRule paged = rule("PVR", "Paged value rule");
		for (int i = 1; i <= 11; i++) {
			// Eleven values for one organization and one for another give 12 rows when no CO is
			// chosen: 10 on the first page and 2 on the second.
			value(paged, "Bank Dua", i);
		}
		value(paged, "Bank Satu", 100);
		open("accountRuleValueSearch", null);
		type("txtRuleName", "paged value");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals(2, rows().size());
		select("lbCoName", "Bank Satu");
		click("btnSearch");
		// A missing transaction type, bank or currency shows as '-', and the missing to date as an
		// empty cell.
		assertEquals("[[Paged value rule, -, -, 100.00, -, 01-01-2026, , EditViewDelete]]", rows().toString());

		clickInRow("100.00", "View");
		// The view shows the CO name and the default value, with '-' for the unset interval.
		assertEquals("Bank Satu 100.00 -", el("lbCoName").getText() + " " + el("lblDefaultValue").getText() + " " + el("lblInterval").getText());
		click("btnBack");
		select("lbCoName", "Bank Satu");
		type("txtRuleName", "paged value");
		click("btnSearch");
		clickInRow("100.00", "Edit");
		type("txtDefaultValueUnregistered", "");
		assertEquals("Please fill in the default value (unregistered) with a number.", save());
		type("txtDefaultValueUnregistered", "2");
		// 250.5 is saved and shown as 250.50, which is then used to find the row.
		type("txtDefaultValue", "250.5");
		assertEquals("Account rule value updated successfully.", save());
		select("lbCoName", "Bank Satu");
		type("txtRuleName", "paged value");
		click("btnSearch");
		clickInRow("250.50", "Delete");
		// Cancel keeps the row. OK deletes it, and a second dialog reports the deletion, also
		// closed with OK.
		answer("Cancel");
		assertEquals(1, rows().size());
		clickInRow("250.50", "Delete");
		answer("OK");
		assertEquals("Account rule value deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
	}

	@Test
	public void coAdminWorksWithinItsOwnCoAndSeesItOnTheCoRulePage() {
		MasterRule own = rule("OWN", "Own CO rule");
		value(own, "Bank Dua", 7);
		open("accountRuleValueSearch", "coadmin");
		// The organization row is hidden for a CO admin. The search finds nothing although a value
		// exists for another organization, so results are kept to the admin's own organization.
		assertFalse(el("organizationRow").isDisplayed());
		type("txtRuleName", "own co");
		click("btnSearch");
		assertEquals(0, rows().size());

		click("btnAdd");
		assertFalse(el("organizationRow").isDisplayed());
		select("lbMasterRule", "Own CO rule");
		type("txtDefaultValue", "9");
		type("txtDefaultValueUnregistered", "4");
		select("lbCurrency", "Rupiah");
		date("dbEffectiveFrom", 0);
		// Saved without choosing a CO; the lookup below shows the value went to the admin's
		// organization, with no transaction type and no bank.
		assertEquals("Account rule value saved successfully.", save());
		assertEquals(org("Bank Satu"), bean("organizationRuleService", OrganizationRuleService.class)
				.findByOrganizationTrxTypeMasterRule(org("Bank Satu"), null, own.getMasterRuleId(), null).getOrganizationId());
		type("txtRuleName", "own co");
		click("btnSearch");
		assertEquals(1, rows().size());

		// The CO rule page lists the admin organization's values with both default values, and
		// leaves out the other organization's 7.00.
		click("btnCoRule");
		assertEquals("Bank Satu", el("lblCoName").getText());
		assertTrue(rows().toString(), rows().toString().contains("[Own CO rule, -, 9.00, 4.00, -, " + day(0) + ", ]"));
		assertFalse(rows().toString().contains("7.00"));
		click("btnBack");
		// Coming back from the CO rule page leaves the rule name filter empty.
		assertEquals("", el("txtRuleName").getAttribute("value"));
	}
}
