/*
 * Drives the system parameter, lookup, transaction type and currency screens in the browser
 * through ScreenTestBase, with the rows they need saved beforehand through the application's
 * service beans. Each test follows a screen from refusing bad input, through a save, to the row a
 * later search shows. Message boxes are read with answer() and the grid with rows(). Two checks
 * look past the screen. One counts Activity rows through the application's EntityManagerFactory.
 * The other reads a lookup back through the lookup service after a failed save.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Test;
import org.openqa.selenium.By;

import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.SystemParameter;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionTypeService;

public class SettingsScreensTest extends ScreenTestBase {

	/**
	 * Saves a lookup with status Y, shown in the grid's status column, in the given group.
	 */
	private static Lookup lookup(String group, String code, String value) {
		Lookup lookup = new Lookup();
		lookup.setLookupGroupCode(group);
		lookup.setLookupCode(code);
		lookup.setLookupValue(value);
		lookup.setStatus("Y");
		bean("lookupService", LookupService.class).saveLookup(lookup);
		return lookup;
	}

	/**
	 * Reads the current text of an input component from its value attribute.
	 */
	private static String value(String id) {
		return el(id).getAttribute("value");
	}

	@Test
	public void systemParameterAddRefusesAnEmptyValueThenSavesAndRecordsTheActivity() {
		open("systemParameter", null);
		click("btnNew");
		type("txtSysParamCode", "SPADD1");
		click("btnSave");
		// The code alone is refused; the value is required too.
		assertEquals("Please fill in the parameter value.", answer("OK"));
		type("txtSysParamValue", "7");
		click("btnSave");
		assertEquals("System parameter added successfully.", answer("OK"));
		type("txtCode", "spadd");
		click("btnSearch");
		assertEquals("[[SPADD1, 7, Edit]]", rows().toString());
		// The add must also record exactly one Activity row for the default sign-in, login
		// sysadmin, naming the module and the added code; the EntityManager comes from the running
		// application and is closed in finally.
		EntityManager em = bean("entityManagerFactory", EntityManagerFactory.class).createEntityManager();
		try {
			assertEquals(1L, em.createQuery("select count(a) from Activity a where a.loginId = 'sysadmin' and a.module = 'SYSTEM PARAMETER' and a.description = 'Admin Add SPADD1'").getSingleResult());
		} finally {
			em.close();
		}
	}

	@Test
	public void systemParameterSearchPagesAndEditsTheValueFromTheRow() throws Exception {
		for (int i = 1; i <= 11; i++) {
			SystemParameter parameter = new SystemParameter();
			parameter.setSystemParameterCode(String.format("SPPG%02d", i));
			parameter.setSystemParameterValue("v" + i);
			bean("systemParameterService", SystemParameterService.class).saveSystemParameter(parameter);
		}
		open("systemParameter", null);
		type("txtCode", "SPPG");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[SPPG11, v11, Edit]]", rows().toString());
		clickInRow("SPPG11", "Edit");
		// On edit the code is read-only and only the value changes.
		assertEquals("true", el("txtSysParamCode").getAttribute("readonly"));
		type("txtSysParamValue", "changed");
		click("btnSave");
		assertEquals("System parameter updated successfully.", answer("OK"));
		type("txtCode", "SPPG11");
		click("btnSearch");
		assertEquals("[[SPPG11, changed, Edit]]", rows().toString());
	}

	@Test
	public void lookupSearchNeedsAGroupThenPagesAndDeletesAfterConfirmation() {
		for (int i = 1; i <= 11; i++) {
			lookup("LKPG", String.format("L%02d", i), "Paged " + i);
		}
		open("lookupSearch", null);
		click("btnSearch");
		// Searching before a group is chosen is refused.
		assertEquals("Please select a lookup group code.", answer("OK"));
		select("lbLookupGroupCode", "LKPG");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		// Page two holds only L11, numbered 11 because numbering continues from page one.
		assertEquals("[[11, LKPG, L11, Paged 11, Y, EditDelete]]", rows().toString());
		clickInRow("L11", "Delete");
		// The confirmation text is read from the box that Cancel closes, and the row stays.
		assertEquals("Are you sure you want to delete this lookup?", answer("Cancel"));
		assertEquals(1, rows().size());
		clickInRow("L11", "Delete");
		answer("OK");
		assertEquals("Lookup deleted successfully.", answer("OK"));
		assertEquals(10, rows().size());
		// After the delete the grid shows ten rows again starting from L01 numbered 1, and the
		// service still finds ten Y lookups in the group.
		assertEquals("[1, LKPG, L01, Paged 1, Y, EditDelete]", rows().get(0).toString());
		assertEquals(10, bean("lookupService", LookupService.class).getLookupByGroupCodeAndStatus("LKPG", "Y").size());
	}

	@Test
	public void lookupAddTakesTheChosenGroupAndRefusesDoubleSpacesAndDuplicates() {
		lookup("LKADD", "D1", "One");
		open("lookupSearch", null);
		select("lbLookupGroupCode", "LKADD");
		// The group chosen in the search list is the one the new lookup gets, as its row's group
		// column shows.
		click("btnNew");
		type("txtLookupCode", "D  2");
		type("txtLookupValue", "Two");
		click("btnSave");
		// Two spaces in a row are refused in the code.
		assertEquals("Lookup code must not contain consecutive spaces.", answer("OK"));
		type("txtLookupCode", "D1");
		click("btnSave");
		// D1 already exists in LKADD, so the same code is refused within that group.
		assertEquals("Lookup code already exists in this group.", answer("OK"));
		type("txtLookupCode", "D2");
		click("btnSave");
		assertEquals("Lookup saved successfully.", answer("OK"));
		select("lbLookupGroupCode", "LKADD");
		click("btnSearch");
		assertEquals("[[1, LKADD, D1, One, Y, EditDelete], [2, LKADD, D2, Two, Y, EditDelete]]", rows().toString());
	}

	@Test
	public void lookupEditRefusesAnotherLookupsCodeThenSavesAndShowsAFailedSave() {
		lookup("LKEDIT", "E1", "One");
		lookup("LKEDIT", "E2", "Two");
		// E9 gets status A through the service, neither Y nor N; saving it from the screen below
		// fails and leaves the A in place.
		Lookup odd = lookup("LKEDIT", "E9", "Neither Y nor N");
		odd.setStatus("A");
		bean("lookupService", LookupService.class).updateLookup(odd);
		open("lookupSearch", null);
		select("lbLookupGroupCode", "LKEDIT");
		click("btnSearch");
		clickInRow("E2", "Edit");
		assertEquals("Two", value("txtLookupValue"));
		// Changing E2's code to E1, which another lookup holds, is refused as a duplicate.
		type("txtLookupCode", "E1");
		click("btnSave");
		assertEquals("Lookup code already exists in this group.", answer("OK"));
		type("txtLookupCode", "E3");
		type("txtLookupValue", "Three");
		// The N status radio is clicked directly, so idle() is called by hand to wait for the
		// change to be processed.
		el("rdoStatusN").click();
		idle();
		click("btnSave");
		assertEquals("Lookup saved successfully.", answer("OK"));
		select("lbLookupGroupCode", "LKEDIT");
		click("btnSearch");
		// By code the group reads E1, E3, E9, so the renamed lookup is the second row, index 1,
		// now with status N.
		assertEquals("[2, LKEDIT, E3, Three, N, EditDelete]", rows().get(1).toString());
		clickInRow("E9", "Edit");
		click("btnSave");
		// Opening E9 and saving it unchanged fails with the general message.
		assertEquals("The request failed; nothing was changed.", answer("OK"));
		assertEquals("A", bean("lookupService", LookupService.class).getLookupByGroupdCodeAndCode("LKEDIT", "E9").getStatus());
	}

	@Test
	public void transactionTypeAddRefusesBlanksSpecialCharactersAndDuplicates() {
		open("transactionTypeSearch", null);
		click("btnAdd");
		type("txtTransactionTypeCode", " ");
		click("btnSave");
		// A single space counts as an empty code.
		assertEquals("Please fill in the transaction type code.", answer("OK"));
		type("txtTransactionTypeCode", "TT-1");
		type("txtTransactionTypeName", "Test type");
		type("txtTransactionTypeDescription", "A type of the tests");
		click("btnSave");
		assertEquals("Transaction type code must not contain special characters.", answer("OK"));
		type("txtTransactionTypeCode", "BILL");
		click("btnSave");
		// BILL is a code already in the application's data.
		assertEquals("Transaction type code already exists.", answer("OK"));
		type("txtTransactionTypeCode", "TTADD1");
		click("btnSave");
		assertEquals("Transaction type saved successfully.", answer("OK"));
		type("txtTransactionTypeCode", "ttadd");
		click("btnSearch");
		// The lower-case filter "ttadd" finds TTADD1.
		assertEquals("[[1, TTADD1, Test type, A type of the tests, EditDelete]]", rows().toString());
	}

	@Test
	public void transactionTypeSearchPagesKeepsDeleteDisabledAndEditsTheName() throws Exception {
		for (int i = 1; i <= 11; i++) {
			TransactionType type = new TransactionType();
			type.setTransTypeCode(String.format("TTPG%02d", i));
			type.setTransTypeName("Paged type " + i);
			type.setTransTypeDesc("Paged");
			bean("transactionTypeService", TransactionTypeService.class).saveTransactionType(type);
		}
		open("transactionTypeSearch", null);
		type("txtTransactionTypeCode", "ttpg");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[11, TTPG11, Paged type 11, Paged, EditDelete]]", rows().toString());
		// The row's Delete button is shown but disabled.
		assertEquals("true", el("gridSearchResult").findElement(By.xpath(".//button[normalize-space()='Delete']")).getAttribute("disabled"));
		clickInRow("TTPG11", "Edit");
		type("txtTransactionTypeName", "");
		click("btnSave");
		assertEquals("Please fill in the transaction type name.", answer("OK"));
		type("txtTransactionTypeName", "Renamed type");
		click("btnSave");
		assertEquals("Transaction type updated successfully.", answer("OK"));
		type("txtTransactionTypeName", "renamed");
		click("btnSearch");
		assertEquals("[[1, TTPG11, Renamed type, Paged, EditDelete]]", rows().toString());
	}

	@Test
	public void currencyOpensAsNewCreatesAndUpdatesClosingAfterEachSave() {
		open("currencyManage", null);
		// The screen opens with every field empty and the add button disabled, so it starts on a
		// new currency.
		assertEquals("", value("txtCurrencyCode") + value("txtCurrencyName") + value("txtCurrencyDescription"));
		assertEquals("true", el("addCurrency").getAttribute("disabled"));
		type("txtCurrencyCode", "CUT");
		click("btnSave");
		// A code alone is refused; name and description are required too.
		assertEquals("Please fill in every field.", answer("OK"));
		type("txtCurrencyName", "Test money");
		type("txtCurrencyDescription", "Money of the tests");
		click("btnSave");
		// A successful save closes the window, so its component can no longer be found.
		assertNull(el("winCurrencyManage"));

		open("currencyManage", null);
		// Choosing CUT from the list fills the form with its stored fields, and saving then
		// updates that currency.
		select("currencyList", "CUT");
		assertEquals("Test money", value("txtCurrencyName"));
		type("txtCurrencyName", "Renamed money");
		click("btnSave");
		assertNull(el("winCurrencyManage"));

		open("currencyManage", null);
		select("currencyList", "CUT");
		assertEquals("Renamed money Money of the tests", value("txtCurrencyName") + " " + value("txtCurrencyDescription"));
		// Add clears the form of the chosen currency for a new one.
		click("addCurrency");
		assertEquals("", value("txtCurrencyCode"));
	}
}
