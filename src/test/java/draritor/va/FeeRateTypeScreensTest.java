/*
 * Drives the fee rate type search, add and edit screens and the organization fee list reached
 * after an update, using FeeRule fixtures saved through the fee service. The fee helper builds a
 * rule without saving it, so a test can change fields before calling saveFeeRule. On the add form
 * each save reports only the first failing field, so the tests fix fields one at a time and assert
 * each message in turn. Grids are read with rows, and the paging helpers move between pages before
 * a row is clicked.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;

import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.BankService;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.OrganizationService;

public class FeeRateTypeScreensTest extends ScreenTestBase {

	private static FeeRuleService fees() {
		return bean("feeRuleService", FeeRuleService.class);
	}

	private static Organization organization(String name) {
		return bean("organizationService", OrganizationService.class).findOrganizationByName(name);
	}

	/** A new 1.5% fee in IDR, charged to the source. */
	private static FeeRule fee(String organization, String trxType, String name, String code) {
		// Not saved here; callers adjust fields and then save. Status "A" shows as Active, and
		// PERCENTAGE 1.5 shows as "1.50%" in the search grid.
		FeeRule fee = new FeeRule();
		fee.setOrganizationId(organization(organization).getOrganizationId());
		fee.setTransTypeCode(trxType);
		fee.setFeeName(name);
		fee.setFeeRuleCode(code);
		fee.setCurrency("IDR");
		fee.setStatus("A");
		fee.setValueType("PERCENTAGE");
		fee.setPercentage(new BigDecimal("1.5"));
		fee.setFeeDescription("Test fee");
		return fee;
	}

	private static void lastPage() {
		// Waits with idle after the click so the grid has refreshed before rows are read.
		el("paging").findElement(By.cssSelector(".z-paging-last")).click();
		idle();
	}

	@Test
	public void feeSearchFindsByNamePagesEditsAndDeletes() {
		// Eleven matches against ten rows per page leave exactly one fee on page two.
		for (int i = 1; i <= 11; i++) {
			fees().saveFeeRule(fee("VA System", "TRFVA", String.format("Pager fee %02d", i), "PG" + i));
		}
		open("feeRateTypeSearch", null);
		// The uppercase "PAGER FEE" still matches, so the name search ignores case.
		type("txtName", "PAGER FEE");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[Transfer VA to VA, Pager fee 11, Source, 1.50%, Percentage, Active, DeleteEdit]]", rows().toString());

		clickInRow("Pager fee 11", "Edit");
		assertEquals("Pager fee 11", el("lblFeeName").getText());
		// Back from the edit screen keeps the search screen, but the grid is searched again by the
		// exact name before the delete.
		click("btnBack");
		type("txtName", "Pager fee 11");
		click("btnSearch");
		clickInRow("Pager fee 11", "Delete");
		answer("Cancel");
		assertEquals(1, rows().size());
		clickInRow("Pager fee 11", "Delete");
		answer("OK");
		assertEquals("Fee rate has been deleted.", answer("OK"));
		type("txtName", "Pager fee 11");
		click("btnSearch");
		assertEquals(0, rows().size());
	}

	@Test
	public void feeAddChecksEachFieldThenSavesWithItsGeneratedCode() throws Exception {
		open("feeRateTypeSearch", "coadmin");
		click("btnAdd");
		// The code is generated when the form opens, before any input, as CO1 followed by six
		// digits. The same value is checked against the saved rule below.
		String code = el("txFeeRateTypeCode").getAttribute("value");
		assertTrue(code, code.matches("CO1\\d{6}"));
		// The bank list stays hidden until Cash Withdrawal is chosen as the transaction type.
		assertFalse(el("lbBank").isDisplayed());
		click("btnSave");
		assertEquals("Please select a transaction type.", answer("OK"));
		select("lbTrxType", "Cash Withdrawal");
		assertTrue(el("lbBank").isDisplayed());
		select("lbBank", "BSA");
		// 101 characters is one over the 100-character limit.
		type("txFeeRateTypeName", "x".repeat(101));
		click("btnSave");
		assertEquals("Fee rate name cannot be longer than 100 characters.", answer("OK"));
		type("txFeeRateTypeName", "Added withdrawal fee");
		click("btnSave");
		assertEquals("Please select a currency.", answer("OK"));
		select("lbCurrency", "Rupiah");
		click("btnSave");
		assertEquals("Please select a status.", answer("OK"));
		select("lbStatus", "Active");
		click("btnSave");
		assertEquals("Please select a value type.", answer("OK"));
		select("lbValueType", "Percentage");
		click("btnSave");
		assertEquals("Please fill in the default value.", answer("OK"));
		type("txDefaultValue", "1x");
		click("btnSave");
		assertEquals("Default value must be a number.", answer("OK"));
		// "150" passes the number check, but the same "fill in the default value" message is then
		// raised for the empty max value field, which the next step fills.
		type("txDefaultValue", "150");
		click("btnSave");
		assertEquals("Please fill in the default value.", answer("OK"));
		type("txDefaultMaxValue", "5k");
		click("btnSave");
		assertEquals("Default value must be a number.", answer("OK"));
		type("txDefaultMaxValue", "5000");
		click("btnSave");
		// This refers to the default value 150, not the maximum 5000. Changing the default to 2.5
		// lets the save succeed, while 5000 is kept as the max percentage.
		assertEquals("Percentage cannot be more than 100.", answer("OK"));
		type("txDefaultValue", "2.5");
		click("rdoChargeToDest");
		click("btnSave");
		assertEquals("Fee rate has been saved.", answer("OK"));
		type("txtName", "Added withdrawal fee");
		click("btnSearch");
		assertEquals("[[Cash Withdrawal, Added withdrawal fee, Destination, 2.50%, Percentage, Active, DeleteEdit]]", rows().toString());
		FeeRule saved = fees().getFeeRule(organization("Bank Satu"), "Added withdrawal fee", 0, -1).get(0);
		// The max percentage comes back with two decimals as 5000.00, and the bank id resolves to
		// the bank chosen on the form.
		assertEquals(code + " 5000.00 BSA", saved.getFeeRuleCode() + " " + saved.getMaxPercentage() + " " + bean("bankService", BankService.class).getBankByBankId(saved.getBankId()).getBankName());

		click("btnAdd");
		select("lbTrxType", "Cash Withdrawal");
		type("txFeeRateTypeName", "Second withdrawal fee");
		select("lbCurrency", "Rupiah");
		select("lbStatus", "Active");
		select("lbValueType", "Fixed Rate");
		type("txDefaultValue", "1000");
		type("txDefaultMaxValue", "9000");
		click("btnSave");
		// Same transaction type, organization and currency make a duplicate, even with another
		// name and the Fixed Rate value type.
		assertEquals("A fee rate for transaction type Cash Withdrawal, organization Bank Satu and currency IDR already exists.", answer("OK"));
	}

	@Test
	public void feeEditShowsTheRuleThenUpdatesItAndListsTheOrganizationsFees() throws Exception {
		// The percentage maximum 7.5 is shown on the edit form; the max rate 7000 is not, and it
		// survives the later switch to Fixed Rate.
		FeeRule fee = fee("VA System", "CSHWD", "0 Edited fee", "EDT1");
		fee.setCurrency("USD");
		fee.setMaxPercentage(new BigDecimal("7.5"));
		fee.setMaxRate(new BigDecimal("7000"));
		fee.setBankId(bean("bankService", BankService.class).getBanksByCriteria("BSA", 0, -1).get(0).getBankId());
		fees().saveFeeRule(fee);
		// Status X is neither Active nor Inactive; updating this rule ends in the generic failure
		// message below.
		FeeRule odd = fee("VA System", "BILL", "0 Odd status fee", "ODD1");
		odd.setStatus("X");
		fees().saveFeeRule(odd);
		open("feeRateTypeSearch", null);
		type("txtName", "0 Edited fee");
		click("btnSearch");
		clickInRow("0 Edited fee", "Edit");
		assertEquals("Cash Withdrawal EDT1 1.50 7.50 BSA", el("lblTrxType").getText() + " " + el("txtFeeCode").getAttribute("value") + " "
				+ el("txDefaultValue").getAttribute("value") + " " + el("txDefaultMaxValue").getAttribute("value") + " " + el("lblBank").getText());
		// Zero is refused as a default value.
		type("txDefaultValue", "0");
		click("btnUpdate");
		assertEquals("Default value cannot be zero.", answer("OK"));

		select("lbValueType", "Fixed Rate");
		type("txDefaultValue", "3000");
		type("txtFeeCode", "EDT2");
		select("lbStatus", "Inactive");
		click("rdoChargeToDest");
		click("btnUpdate");
		// The update first asks for confirmation; answering OK yields the success message.
		assertEquals("Are you sure you want to update this fee rate?", answer("OK"));
		assertEquals("Fee rate has been updated.", answer("OK"));
		assertEquals("VA System", el("lblCOName").getText());
		// After an update the organization's fee list is shown. It has more columns than the
		// search grid, including code, currency, bank and description, and formats the fixed rate
		// with a thousands separator.
		assertEquals("[Cash Withdrawal, 0 Edited fee, EDT2, Destination, , 3,000.00, USD, BSA, Inactive, Fixed Rate, Test fee, DeleteEdit]", rows().get(0).toString());

		fee = fees().getFeeRule(organization("VA System"), "0 Edited fee", 0, -1).get(0);
		// The default value became the rate 3000.00, while the max rate stayed 7000.00 although
		// the form's max field showed 7.50.
		assertEquals("3000.00 7000.00", fee.getRate() + " " + fee.getMaxRate());

		clickInRow("0 Odd status fee", "Edit");
		click("btnUpdate");
		assertEquals("The request failed; nothing was changed.", answer("OK"));
	}

	@Test
	public void feeAddOfACoBrandUserShowsAFailedSaveAndChecksDuplicatesWithinTheCoBrand() {
		// Fills every field except the default value, so the two add attempts below can differ
		// only there.
		Runnable form = () -> {
			click("btnAdd");
			select("lbTrxType", "Bill Payment");
			type("txFeeRateTypeName", "Kartu bill fee");
			select("lbCurrency", "Rupiah");
			select("lbStatus", "Active");
			select("lbValueType", "Fixed Rate");
		};
		open("feeRateTypeSearch", "cbadmin");
		form.run();
		// A value this large passes the form checks but the save fails with the generic message.
		// Nothing is stored, so the next attempt is not a duplicate.
		type("txDefaultValue", "999999999999999999");
		click("btnSave");
		assertEquals("The request failed; nothing was changed.", answer("OK"));
		type("txDefaultValue", "1500");
		click("btnSave");
		assertEquals("Fee rate has been saved.", answer("OK"));
		form.run();
		type("txDefaultValue", "2000");
		click("btnSave");
		// The second rule repeats the transaction type and currency and is refused, with the
		// message naming the user's organization.
		assertEquals("A fee rate for transaction type Bill Payment, organization Bank Satu and currency IDR already exists.", answer("OK"));
	}

	@Test
	public void feeViewListsTheOrganizationsFeesPagesEditsAndDeletes() throws Exception {
		for (int i = 1; i <= 11; i++) {
			fees().saveFeeRule(fee("Bank Satu", "TRFVA", String.format("~View fee %02d", i), "VW" + i));
		}
		open("feeRateTypeSearch", "coadmin");
		type("txtName", "~View fee 01");
		click("btnSearch");
		clickInRow("~View fee 01", "Edit");
		// Updating an unchanged rule and answering both dialogs opens the organization's fee list.
		click("btnUpdate");
		answer("OK");
		answer("OK");
		assertEquals("Bank Satu", el("lblCOName").getText());
		// The organization may hold fees beyond these fixtures, so the first page holds ten rows
		// or all of them if fewer.
		assertEquals(Math.min(10, fees().getCountFeeRule(organization("Bank Satu"), null)), rows().size());
		lastPage();
		List<List<String>> rows = rows();
		// In this list the percentage shows as "1.50" without a percent sign, and "-" stands for
		// no bank.
		assertEquals("[Transfer VA to VA, ~View fee 11, VW11, Source, 1.50, , IDR, -, Active, Percentage, Test fee, DeleteEdit]", rows.get(rows.size() - 1).toString());

		clickInRow("~View fee 11", "Delete");
		answer("Cancel");
		clickInRow("~View fee 11", "Delete");
		answer("OK");
		assertEquals("Fee rate has been deleted.", answer("OK"));
		lastPage();
		rows = rows();
		// With ~View fee 11 deleted, ~View fee 10 is now the last row on the last page.
		assertEquals("~View fee 10", rows.get(rows.size() - 1).get(1));
		clickInRow("~View fee 10", "Edit");
		assertEquals("~View fee 10", el("lblFeeName").getText());
	}
}
