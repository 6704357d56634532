/*
 * Drives the cashback setting screens in a browser. The setup helpers save transaction types and
 * percentage settings directly through the service beans. Each test then opens the search screen,
 * acts through the page's elements, and checks the grid rows, dialog texts and list options the
 * page shows. The tests cover registering the cashback account, searching with name, type and date
 * filters, paging, deleting with a confirmation, adding with its checks, a co-brand admin's own
 * settings, and editing. Settings carry names of the test's own, so a name search finds only that
 * test's rows.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

import draritor.va.core.entity.Cashback;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.CashbackService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionTypeService;

public class CashbackScreensTest extends ScreenTestBase {

	/** A transaction type of the test's own, so that the one-setting-per-type rule meets no other test. */
	private static void transactionType(String code, String name) {
		TransactionType type = new TransactionType();
		type.setTransTypeCode(code);
		type.setTransTypeName(name);
		type.setTransTypeDesc(name);
		bean("transactionTypeService", TransactionTypeService.class).saveTransactionType(type);
	}

	/** A percentage setting of the system admin's organization. */
	private static void cashback(String name, String transTypeCode, String from, String to, String percentage) throws Exception {
		Cashback cashback = new Cashback();
		cashback.setCashbackName(name);
		cashback.setTransactionTypeCode(transTypeCode);
		cashback.setEffectiveDateFrom(new SimpleDateFormat("yyyy-MM-dd").parse(from));
		cashback.setEffectiveDateTo(new SimpleDateFormat("yyyy-MM-dd").parse(to));
		cashback.setValueType("PERCENTAGE");
		cashback.setPercentage(new BigDecimal(percentage));
		cashback.setOrganization(bean("organizationService", OrganizationService.class).findOrganizationByName("VA System"));
		bean("cashbackService", CashbackService.class).save(cashback);
	}

	/** Picks a merchant by script, as the narrow window of the test browser cuts the list off at the edge of its cell. */
	private static void merchant(String label) {
		// Sets selectedIndex to the option whose text equals the label, then fires a change event
		// so the page reacts as it would to a user's pick; a label with no matching option gives
		// index -1, which leaves nothing selected.
		js("arguments[0].selectedIndex = Array.from(arguments[0].options).findIndex(o => o.text === arguments[1]);"
				+ " arguments[0].dispatchEvent(new Event('change'))", el("lbMerchants"), label);
		idle();
	}

	private static WebElement input(String id) {
		// Returns the first input element inside the component with this id; its value attribute
		// holds the date text the user sees.
		return el(id).findElement(By.tagName("input"));
	}

	@Test
	public void searchRegistersTheAccountPagesFiltersDeletesAndLinksToTheFaq() throws Exception {
		// Eleven transfer settings plus one cash withdrawal give twelve matches, so after the
		// first page of ten the second page holds settings 11 and 12.
		for (int i = 1; i <= 11; i++) {
			cashback(String.format("CBSEARCH %02d", i), "TRFVA", "2026-03-01", "2026-03-31", "1");
		}
		cashback("CBSEARCH cash", "CSHWD", "2026-05-10", "2026-05-20", "2");
		open("cashbackSearch", null);
		// The account panel stays hidden until an account is registered.
		assertFalse(el("acc").isDisplayed());
		el("btnRegisterAcc").click();
		// Waits up to twenty seconds for the account panel to show, retrying when the element is
		// re-rendered during the check instead of failing on a stale reference.
		new WebDriverWait(driver, Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(d -> el("acc") != null && el("acc").isDisplayed());
		idle();
		String number = el("lblAccCashback").getText();
		assertTrue(number.matches("\\d{8}"));
		// The virtual account shown is the eight-digit account number with "88000" in front, and a
		// new account's balance is Rp. 0.00.
		assertEquals("88000" + number + " Rp. 0.00", el("lblAccCashbackVA").getText() + " " + el("lblBalance").getText());
		assertFalse(el("btnacc").isDisplayed());

		type("txtCashackName", "cbsearch");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		// Row numbers carry on across pages (11 and 12), dates show as dd-MM-yyyy, a setting
		// without a merchant shows "-", and the percentage shows with two decimals.
		assertEquals("[[11, Transfer VA to VA, CBSEARCH 11, 01-03-2026, 31-03-2026, -, PERCENTAGE, 1.00, EditDelete], "
				+ "[12, Cash Withdrawal, CBSEARCH cash, 10-05-2026, 20-05-2026, -, PERCENTAGE, 2.00, EditDelete]]", rows().toString());
		// Page indexes count from zero, so 1 is the second page.
		assertEquals(1L, js("return zk.$('$paging').getActivePage()"));

		select("lbTrxType", "Cash Withdrawal");
		click("btnSearch");
		assertEquals(1, rows().size());
		select("lbTrxType", "-- Please Select --");
		type("dbFrom", "2026-05-10");
		// The setting runs from May 10 to May 20, so a To date of May 19 leaves it out; its end
		// date must not pass the To date, and a To date of May 20 brings it back.
		type("dbTo", "2026-05-19");
		click("btnSearch");
		assertEquals(0, rows().size());
		type("dbTo", "2026-05-20");
		click("btnSearch");
		assertEquals("CBSEARCH cash", rows().get(0).get(2));

		clickInRow("CBSEARCH cash", "Delete");
		// Cancel closes the confirmation and keeps the row; only OK deletes it.
		assertEquals("Are you sure you want to delete this cashback setting?", answer("Cancel"));
		assertEquals(1, rows().size());
		clickInRow("CBSEARCH cash", "Delete");
		answer("OK");
		assertEquals(0, rows().size());

		// The redirect is kept instead of followed: no run leaves for the WOI address.
		js("zAu.cmd0.redirect = function (url) { window.redirectedTo = url; }");
		// The expected address is the URLWOI system parameter with "/WOIFAQ.html" appended.
		click("howTo");
		assertEquals(bean("systemParameterService", SystemParameterService.class).getSystemParameterByCode("URLWOI").getSystemParameterValue() + "/WOIFAQ.html",
				js("return window.redirectedTo"));
	}

	@Test
	public void addChecksTypeAndValueTypeOffersMerchantsForMrcpayOnceAndSaves() {
		transactionType("CBADD1", "Cashback add type");
		open("cashbackSearch", null);
		click("btnAdd");
		// The co-brand list offers both co-brands after the placeholder, and Bill Payment is not
		// offered as a transaction type.
		assertEquals("-- Please Select --|Kartu Satu|Kartu Dua", options("lbCobrand"));
		assertFalse(options("lbTrxType").contains("Bill Payment"));
		assertFalse(el("lbMerchants").isDisplayed());
		// Switching to Merchant Payment, away and back again must still list each merchant once;
		// the list stays hidden while another type is chosen.
		select("lbTrxType", "Merchant Payment");
		select("lbTrxType", "Transfer VA to VA");
		assertFalse(el("lbMerchants").isDisplayed());
		select("lbTrxType", "Merchant Payment");
		assertEquals("-- Please Select --|Toko Dua|Toko Satu", options("lbMerchants"));

		select("lbTrxType", "-- Please Select --");
		type("txtCashbackName", "CBADD first");
		// The save checks run in order: the transaction type first, then the value type, then the
		// value itself, whose absence ends in the general failure message.
		click("btnSave");
		assertEquals("Please select a transaction type.", answer("OK"));
		select("lbTrxType", "Cashback add type");
		click("btnSave");
		assertEquals("Rate Type Empty", answer("OK"));
		select("lbValueType", "Fixed Rate");
		click("btnSave");
		assertEquals("The request failed; nothing was changed.", answer("OK"));
		type("txtCashbackValue", "500");
		select("lbCobrand", "Kartu Dua");
		type("dbFrom", "2026-02-01");
		type("dbTo", "2026-02-28");
		click("btnSave");
		assertEquals("Data has been saved successfully.", answer("OK"));

		type("txtCashackName", "cbadd");
		click("btnSearch");
		// A Fixed Rate value of 500 is listed as FIXED_RATE 500.00.
		assertEquals("[[1, Cashback add type, CBADD first, 01-02-2026, 28-02-2026, -, FIXED_RATE, 500.00, EditDelete]]", rows().toString());
		click("btnAdd");
		type("txtCashbackName", "CBADD second");
		select("lbTrxType", "Cashback add type");
		select("lbValueType", "Percentage");
		type("txtCashbackValue", "3");
		click("btnSave");
		// A second setting of the same transaction type is refused, whatever its value type.
		assertEquals("Cashback for this Transaction Already Exist", answer("OK"));
	}

	@Test
	public void aCoBrandAdminAddsForTheirOwnCoBrandWithoutTheListAndOnlyTheySeeIt() {
		// Opens the screen as "cbadmin", for whom the co-brand picker is hidden.
		open("cashbackSearch", "cbadmin");
		click("btnAdd");
		assertFalse(el("selectedCobrand").isDisplayed());
		type("txtCashbackName", "CBBRAND own");
		select("lbTrxType", "Merchant Payment");
		merchant("Toko Satu");
		select("lbValueType", "Percentage");
		type("txtCashbackValue", "1.5");
		click("btnSave");
		assertEquals("Data has been saved successfully.", answer("OK"));
		type("txtCashackName", "cbbrand");
		click("btnSearch");
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		// No dates were typed, so both effective dates are today's, formatted dd-MM-yyyy as in the
		// grid.
		assertEquals("[[1, Merchant Payment, CBBRAND own, " + today + ", " + today + ", Toko Satu, PERCENTAGE, 1.50, EditDelete]]", rows().toString());
		// the merchants of a co-brand's setting are those of the admin's organization
		clickInRow("CBBRAND own", "Edit");
		select("lbTrxType", "Transfer VA to VA");
		select("lbTrxType", "Merchant Payment");
		assertEquals("-- Please Select --|Toko Dua|Toko Satu", options("lbMerchants"));
		merchant("Toko Dua");
		click("btnUpdate");
		type("txtCashackName", "cbbrand");
		click("btnSearch");
		// Index 5 is the merchant column, which now shows the merchant picked in the edit.
		assertEquals("Toko Dua", rows().get(0).get(5));

		// Once the cookies are cleared the screen reopens without the co-brand admin, and that
		// search finds no CBBRAND row.
		driver.manage().deleteAllCookies();
		open("cashbackSearch", null);
		type("txtCashackName", "cbbrand");
		click("btnSearch");
		assertEquals(0, rows().size());
	}

	@Test
	public void editShowsTheSettingAndSavesEveryChangedField() throws Exception {
		cashback("CBEDIT one", "TRFVA", "2026-04-01", "2026-04-30", "2.5");
		open("cashbackSearch", null);
		type("txtCashackName", "cbedit");
		click("btnSearch");
		clickInRow("CBEDIT one", "Edit");
		// The edit form shows the value with two decimals and the dates as yyyy-MM-dd in their
		// inputs.
		assertEquals("CBEDIT one 2.50 2026-04-01 2026-04-30", el("txtCashbackName").getAttribute("value") + " " + el("txtCashbackValue").getAttribute("value") + " "
				+ input("dbFrom").getAttribute("value") + " " + input("dbTo").getAttribute("value"));
		select("lbTrxType", "Merchant Payment");
		select("lbTrxType", "Transfer VA to VA");
		select("lbTrxType", "Merchant Payment");
		assertEquals("-- Please Select --|Toko Dua|Toko Satu", options("lbMerchants"));

		// A comma decimal is refused with the general failure message and nothing is stored, so
		// the search is rerun and the edit opened again before the real changes.
		type("txtCashbackValue", "2,5");
		click("btnUpdate");
		assertEquals("The request failed; nothing was changed.", answer("OK"));
		type("txtCashackName", "cbedit");
		click("btnSearch");
		clickInRow("CBEDIT one", "Edit");
		type("txtCashbackName", "CBEDIT renamed");
		select("lbTrxType", "Cash Withdrawal");
		select("lbValueType", "Fixed Rate");
		type("txtCashbackValue", "750");
		type("dbFrom", "2026-06-01");
		type("dbTo", "2026-06-15");
		click("btnUpdate");
		type("txtCashackName", "cbedit");
		click("btnSearch");
		assertEquals("[[1, Cash Withdrawal, CBEDIT renamed, 01-06-2026, 15-06-2026, -, FIXED_RATE, 750.00, EditDelete]]", rows().toString());
	}
}
