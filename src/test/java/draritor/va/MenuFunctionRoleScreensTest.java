/*
 * Drives the menu, function and role screens in the browser through ScreenTestBase. Each test
 * opens a search screen, fills and saves forms, reads each message box with answer() and checks
 * the result grid with rows(). Rows a test needs beforehand are saved straight through the running
 * application's service beans. Each save shows one message, so the asserted sequence of messages
 * is the order in which a screen checks its fields. Codes carry an I4 prefix and names
 * test-specific words, so the search filters pick out the rows each test made.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.entity.role.Menu;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.FunctionService;
import draritor.va.core.service.MenuService;

public class MenuFunctionRoleScreensTest extends ScreenTestBase {

	/**
	 * Saves a function through the application's own service bean, outside any screen, so it is
	 * already listed when a screen opens.
	 */
	private static Function function(String code, String name) {
		Function function = new Function();
		function.setFunctionCode(code);
		function.setName(name);
		bean("functionService", FunctionService.class).saveFunction(function);
		return function;
	}

	private static FunctionGroup role(String code, String name) {
		FunctionGroup role = new FunctionGroup();
		role.setFunctionGroupCode(code);
		role.setName(name);
		bean("functionGroupService", FunctionGroupService.class).saveFunctionGroup(role);
		return role;
	}

	/** The labels of a list's items, in the order shown. */
	private static List<String> items(String listbox) {
		// Each listitem row's visible text is trimmed, so the labels compare with plain strings
		// such as "Assign one".
		return el(listbox).findElements(By.cssSelector("tr.z-listitem")).stream().map(WebElement::getText).map(String::trim).collect(Collectors.toList());
	}

	private static void clickItem(String listbox, String label) {
		// The item is matched on its whole space-normalised text, so a label cannot pick another
		// item that merely contains it; idle() then waits for the selection to be processed before
		// an arrow is clicked.
		el(listbox).findElement(By.xpath(".//tr[contains(@class,'z-listitem')][normalize-space()='" + label + "']")).click();
		idle();
	}

	@Test
	public void menuAddRefusesMissingFieldsAndATakenCodeThenSaves() {
		open("menuSearch", null);
		click("btnNew");
		type("txtMenuName", "Addmenu");
		type("txtUrl", "index.zul?page=countrySearch");
		click("btnSave");
		// Name and URL alone are refused for the missing code first; the function is asked for
		// only once a code is typed.
		assertEquals("Menu code is required.", answer("OK"));
		type("txtMenuCode", "MENU");
		click("btnSave");
		assertEquals("Function is required.", answer("OK"));
		select("lbFunction", "Menu Management");
		click("btnSave");
		// MENU is a code already in the application's data, and the duplicate check is reached
		// only after both required fields pass.
		assertEquals("Menu code already exists.", answer("OK"));
		type("txtMenuCode", "I4ADD");
		select("lbMenuParent", "System Settings");
		click("btnSave");
		assertEquals("Menu has been saved successfully.", answer("OK"));
		type("txtMenuName", "addMENU");
		click("btnSearch");
		// The mixed-case "addMENU" still finds "Addmenu"; the row reads number, code, name, URL,
		// parent, function, then the Edit and Delete labels run together.
		assertEquals("[[1, I4ADD, Addmenu, index.zul?page=countrySearch, System Settings, Menu Management, EditDelete]]", rows().toString());
	}

	@Test
	public void menuSearchPagesEditsAndDeletes() {
		// Eleven menus against a page of ten leave exactly one row, I4M11, for the second page.
		for (int i = 1; i <= 11; i++) {
			Menu menu = new Menu();
			menu.setMenuCode(String.format("I4M%02d", i));
			menu.setMenuName(String.format("Pagemenu %02d", i));
			bean("menuService", MenuService.class).nativeSave(menu);
		}
		open("menuSearch", null);
		type("txtMenuName", "PAGEMENU");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		// Row number 11 continues across pages, and "-" fills each empty URL, parent and function
		// cell.
		assertEquals("[[11, I4M11, Pagemenu 11, -, -, -, EditDelete]]", rows().toString());

		clickInRow("I4M11", "Edit");
		assertEquals("Pagemenu 11", el("txtMenuName").getAttribute("value"));
		type("txtMenuName", "Pagemenu renamed");
		type("txtUrl", "index.zul");
		click("btnSave");
		// The function is required on edit as well, as the menus saved by nativeSave above have
		// none.
		assertEquals("Function is required.", answer("OK"));
		select("lbFunction", "Role Management");
		click("btnSave");
		assertEquals("Menu has been saved successfully.", answer("OK"));
		type("txtMenuName", "renamed");
		click("btnSearch");
		assertEquals("[[1, I4M11, Pagemenu renamed, index.zul, -, Role Management, EditDelete]]", rows().toString());

		clickInRow("I4M11", "Delete");
		// Cancel on the confirmation leaves the row in place; OK on it is followed by a second box
		// with the result.
		answer("Cancel");
		assertEquals(1, rows().size());
		clickInRow("I4M11", "Delete");
		answer("OK");
		assertEquals("Menu has been deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
	}

	@Test
	public void functionAddRefusesSpecialCharactersAndATakenCodeThenSaves() {
		open("functionSearch", null);
		click("btnNew");
		type("txtFunctionCode", "I4-ADD");
		type("txtFunctionName", "Added function");
		click("btnSave");
		// A hyphen is refused in a function code, while a hyphen in the name passes, as the step
		// with MENU_MGMT shows.
		assertEquals("Function code must not contain special characters.", answer("OK"));
		type("txtFunctionCode", "I4_ADD");
		type("txtFunctionName", "Added function!");
		click("btnSave");
		assertEquals("Function name must not contain special characters.", answer("OK"));
		// MENU_MGMT already exists in the application's data, so the duplicate message also proves
		// the hyphenated name passed its check.
		type("txtFunctionCode", "MENU_MGMT");
		type("txtFunctionName", "Added function-one");
		click("btnSave");
		assertEquals("Function code already exists.", answer("OK"));
		type("txtFunctionCode", "I4_ADD");
		click("btnSave");
		assertEquals("Function has been added successfully.", answer("OK"));
		type("txtCode", "i4_add");
		click("btnSearch");
		// Function rows have no running number: just code, name and the joined Edit and Delete
		// labels.
		assertEquals("[[I4_ADD, Added function-one, EditDelete]]", rows().toString());
	}

	@Test
	public void functionSearchPagesEditsTheNameAndDeletes() {
		for (int i = 1; i <= 11; i++) {
			function(String.format("I4F%02d", i), String.format("Pagefn %02d", i));
		}
		open("functionSearch", null);
		type("txtCode", "i4f");
		type("txtName", "PAGEFN");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[I4F11, Pagefn 11, EditDelete]]", rows().toString());
		// Deleting the only row of page two leaves the grid showing ten rows again.
		clickInRow("I4F11", "Delete");
		answer("OK");
		assertEquals("Function has been deleted successfully.", answer("OK"));
		assertEquals(10, rows().size());

		clickInRow("I4F10", "Edit");
		// On edit the code is read-only, so only the name can change, and an empty name is
		// refused.
		assertEquals("true", el("txtFunctionCode").getAttribute("readonly"));
		type("txtFunctionName", "");
		click("btnSave");
		assertEquals("Please fill in the function name.", answer("OK"));
		type("txtFunctionName", "Pagefn renamed");
		click("btnSave");
		assertEquals("Function has been updated successfully.", answer("OK"));
		type("txtCode", "I4F10");
		click("btnSearch");
		assertEquals("[[I4F10, Pagefn renamed, EditDelete]]", rows().toString());
	}

	@Test
	public void roleAddRefusesSpecialCharactersAndATakenCodeThenSaves() {
		role("I4TAKEN", "Taken role");
		open("roleSearch", null);
		click("btnNew");
		type("txtRoleName", "Addrole");
		click("btnSave");
		// One message covers both fields, so typing only the name is refused the same way as
		// typing neither.
		assertEquals("Role code and role name are required.", answer("OK"));
		type("txtRoleCode", "I4_ADD");
		click("btnSave");
		// The underscore is refused in a role code, unlike in a function code, where I4_ADD is
		// accepted.
		assertEquals("Role code and role name may contain only letters, digits and spaces.", answer("OK"));
		type("txtRoleCode", "I4TAKEN");
		click("btnSave");
		assertEquals("Role code already exists.", answer("OK"));
		// A trailing space does not get past the duplicate check: "I4TAKEN " is still reported as
		// taken.
		type("txtRoleCode", "I4TAKEN ");
		click("btnSave");
		assertEquals("Role code already exists.", answer("OK"));
		type("txtRoleCode", "I4ADD");
		click("btnSave");
		assertEquals("Role has been saved successfully.", answer("OK"));
		type("txtRoleName", "addROLE");
		click("btnSearch");
		// Role rows add an Assign Privilege button after Edit and Delete, and the three labels
		// read as one joined string.
		assertEquals("[[1, I4ADD, Addrole, EditDeleteAssign Privilege]]", rows().toString());
	}

	@Test
	public void roleSearchSortsPagesEditsAndDeletes() {
		for (int i = 1; i <= 11; i++) {
			// Names run opposite to codes, I4R01 with Pagerole 11 and I4R11 with Pagerole 01, so
			// the two sort orders put different rows first.
			role(String.format("I4R%02d", i), String.format("Pagerole %02d", 12 - i));
		}
		open("roleSearch", null);
		type("txtRoleName", "pagerole");
		select("lbSortBy", "Role Code");
		click("btnSearch");
		// Sorted by code, I4R01 leads page one and I4R11 alone fills page two.
		assertEquals("[1, I4R01, Pagerole 11, EditDeleteAssign Privilege]", rows().get(0).toString());
		nextPage();
		assertEquals("[[11, I4R11, Pagerole 01, EditDeleteAssign Privilege]]", rows().toString());
		select("lbSortBy", "Role Name");
		click("btnSearch");
		// Sorted by name, Pagerole 01 comes first, and it belongs to I4R11.
		assertEquals("[1, I4R11, Pagerole 01, EditDeleteAssign Privilege]", rows().get(0).toString());

		clickInRow("I4R11", "Edit");
		assertEquals("true", el("txtRoleCode").getAttribute("disabled"));
		type("txtRoleName", "Pagerole renamed!");
		click("btnSave");
		assertEquals("Role code and role name may contain only letters, digits and spaces.", answer("OK"));
		// "Pagerole " plus 250 x's makes 259 characters, which passes the letters, digits and
		// spaces check and fails only at the save, answered with the general failure message.
		type("txtRoleName", "Pagerole " + "x".repeat(250));
		click("btnSave");
		assertEquals("The request failed; nothing was changed.", answer("OK"));
		type("txtRoleName", "Pagerole renamed");
		click("btnSave");
		assertEquals("Role has been saved successfully.", answer("OK"));
		type("txtRoleName", "renamed");
		click("btnSearch");
		assertEquals("[[1, I4R11, Pagerole renamed, EditDeleteAssign Privilege]]", rows().toString());

		clickInRow("I4R11", "Delete");
		answer("Cancel");
		assertEquals(1, rows().size());
		clickInRow("I4R11", "Delete");
		answer("OK");
		assertEquals("Role has been deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
	}

	@Test
	public void rolePrivilegesMoveWithTheFourArrowsAndSave() {
		// The role is saved first so that its id can be used at the end to read back from the
		// service the functions it holds.
		FunctionGroup role = role("I4ASSIGN", "Assignrole");
		function("I4A1", "Assign one");
		function("I4A2", "Assign two");
		function("I4A3", "Assign three");
		open("roleSearch", null);
		type("txtRoleName", "assignrole");
		click("btnSearch");
		clickInRow("I4ASSIGN", "Assign Privilege");
		assertEquals("I4ASSIGN Assignrole", el("lblRoleCode").getText() + " " + el("lblRoleName").getText());
		click("btnSave");
		assertEquals("No function assigned. Please assign at least one function.", answer("OK"));

		click("imgAssignAllFunction");
		// Assign-all moves every available function across and remove-all moves them all back,
		// emptying each list in turn.
		assertEquals(0, items("lbAvailableFunction").size());
		click("imgRemoveAllFunction");
		assertEquals(0, items("lbSelectedFunction").size());
		// Each single move appends to the selected list in the order moved, three, one, two, not
		// in name or code order.
		clickItem("lbAvailableFunction", "Assign three");
		click("imgAssignFunction");
		clickItem("lbAvailableFunction", "Assign one");
		click("imgAssignFunction");
		clickItem("lbAvailableFunction", "Assign two");
		click("imgAssignFunction");
		assertEquals("[Assign three, Assign one, Assign two]", items("lbSelectedFunction").toString());
		clickItem("lbSelectedFunction", "Assign three");
		click("imgRemoveFunction");
		assertEquals("[Assign one, Assign two]", items("lbSelectedFunction").toString());
		click("btnSave");
		assertEquals("Functions have been assigned to the role successfully.", answer("OK"));
		// A successful save returns to the search screen, whose name filter is empty again.
		assertEquals("", el("txtRoleName").getAttribute("value"));

		List<Function> held = bean("functionGroupService", FunctionGroupService.class).getSelectedFunctionsByFunctionGroupId(role.getFunctionGroupId());
		// The service reports the held functions by code, I4A1 then I4A2, matching what remained
		// selected.
		assertEquals("[I4A1, I4A2]", held.stream().map(Function::getFunctionCode).collect(Collectors.toList()).toString());
		open("roleSearch", null);
		type("txtRoleName", "assignrole");
		click("btnSearch");
		clickInRow("I4ASSIGN", "Assign Privilege");
		assertEquals("[Assign one, Assign two]", items("lbSelectedFunction").toString());
	}
}
