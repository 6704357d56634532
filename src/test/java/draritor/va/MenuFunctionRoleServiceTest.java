/*
 * Exercises the menu, function and role services directly on the in-memory database of
 * ServiceTestBase. The helpers save a function or role and return that instance, whose id later
 * calls use. codes() turns a function list into its codes in list order so a whole result compares
 * as one string. The tests pin down which lookups match part of a text and which need a whole
 * code, and how the sort argument orders roles. They also show that assignFunctions replaces a
 * role's functions, returning null when it succeeds.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.entity.role.Menu;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.FunctionService;
import draritor.va.core.service.MenuService;

public class MenuFunctionRoleServiceTest extends ServiceTestBase {

	@Autowired
	private MenuService menuService;
	@Autowired
	private FunctionService functionService;
	@Autowired
	private FunctionGroupService functionGroupService;

	private Function function(String code, String name) {
		Function function = new Function();
		function.setFunctionCode(code);
		function.setName(name);
		functionService.saveFunction(function);
		return function;
	}

	private FunctionGroup role(String code, String name) {
		FunctionGroup role = new FunctionGroup();
		role.setFunctionGroupCode(code);
		role.setName(name);
		functionGroupService.saveFunctionGroup(role);
		return role;
	}

	private static String codes(List<Function> functions) {
		return functions.stream().map(Function::getFunctionCode).collect(Collectors.toList()).toString();
	}

	@Test
	public void menusAreFoundByPartOfTheNameAndByTheWholeCodeAndSavedAgainInPlace() throws Exception {
		Menu menu = new Menu();
		menu.setMenuCode("SVM1");
		menu.setMenuName("Service Menu");
		menuService.nativeSave(menu);
		// "ice me" lies inside "Service Menu", so the name search matches part of a name, while
		// "SVM" finds nothing because the code lookup needs the whole code SVM1.
		assertEquals(1, menuService.searchMenu("ice me", 0, -1).size());
		assertNull(menuService.getMenuByMenuCode("SVM"));
		menu.setMenuName("Service Menu Renamed");
		// Saving the same instance again changes the existing row: only the renamed menu is found,
		// and the id found by code is unchanged.
		menuService.nativeSave(menu);
		assertEquals("[Service Menu Renamed]", menuService.searchMenu("service menu", 0, -1).stream().map(Menu::getMenuName).collect(Collectors.toList()).toString());
		assertEquals(menu.getMenuId(), menuService.getMenuByMenuCode("SVM1").getMenuId());
	}

	@Test
	public void functionsAreSearchedByPartsOfCodeAndNameButCountedByTheWholeCode() throws Exception {
		function("SVF_AB", "Service Alpha");
		function("SVF_ABC", "Service Beta");
		// Lower-case "svf_ab" matches both codes, since SVF_AB is part of SVF_ABC; adding "BETA"
		// as the name keeps only SVF_ABC.
		assertEquals("[SVF_AB, SVF_ABC]", codes(functionService.searchFunction("svf_ab", null, "", 0, -1)));
		assertEquals("[SVF_ABC]", codes(functionService.searchFunction("SVF", "BETA", "", 0, -1)));
		// The count, unlike the search, compares the whole code: "SVF_A" counts 0, and "SVF_AB"
		// counts only SVF_AB.
		assertEquals(0, functionService.getCountFunction("SVF_A", null, null));
		assertEquals(1, functionService.getCountFunction("SVF_AB", null, null));
	}

	@Test
	public void rolesAreCountedByNameAndSortedByTheChosenColumn() throws Exception {
		role("SVRB", "Sortcase Alpha");
		role("SVRA", "Sortcase Beta");
		// "1" sorts by code and "2" by name: by code SVRA comes first, by name SVRB, whose name is
		// Sortcase Alpha.
		assertEquals(2, functionGroupService.getCountFunctionGroup(null, "SORTCASE", "1"));
		assertEquals("[SVRA, SVRB]", functionGroupService.searchFunctionGroup(null, "sortcase", "1", 0, -1).stream().map(FunctionGroup::getFunctionGroupCode).collect(Collectors.toList()).toString());
		assertEquals("[SVRB, SVRA]", functionGroupService.searchFunctionGroup(null, "sortcase", "2", 0, -1).stream().map(FunctionGroup::getFunctionGroupCode).collect(Collectors.toList()).toString());
	}

	@Test
	public void aRoleHoldsExactlyTheFunctionsLastAssignedAndDeletesTakeThemAlong() throws Exception {
		FunctionGroup role = role("SVAS", "Assign case");
		Function one = function("SVA1", "Assign case one");
		Function two = function("SVA2", "Assign case two");
		function("SVA3", "Assign case three");
		assertNull(functionGroupService.assignFunctions(role, Arrays.asList(one, two)));
		// Assigning the same two functions twice still leaves exactly SVA1 and SVA2, with no
		// duplicates.
		assertNull(functionGroupService.assignFunctions(role, Arrays.asList(one, two)));
		assertEquals("[SVA1, SVA2]", codes(functionGroupService.getSelectedFunctionsByFunctionGroupId(role.getFunctionGroupId())));
		// An empty list is refused with a non-null result, and the following assignment of only
		// SVA2 replaces the earlier pair.
		assertNotNull(functionGroupService.assignFunctions(role, Collections.emptyList()));
		assertNull(functionGroupService.assignFunctions(role, Arrays.asList(two)));
		assertEquals("[SVA2]", codes(functionGroupService.getSelectedFunctionsByFunctionGroupId(role.getFunctionGroupId())));
		// The available list is filtered to SVA codes because it also holds functions the
		// application already had; SVA1 and SVA3 are the ones not held.
		assertEquals("[SVA1, SVA3]", codes(functionGroupService.getAvailableFunctionsByFunctionGroupId(role.getFunctionGroupId()).stream()
				.filter(f -> f.getFunctionCode().startsWith("SVA")).collect(Collectors.toList())));

		// Deleting a function also takes it off the role that held it.
		functionService.deleteFunction(two.getFunctionId());
		assertEquals("[]", codes(functionGroupService.getSelectedFunctionsByFunctionGroupId(role.getFunctionGroupId())));
		functionGroupService.assignFunctions(role, Arrays.asList(one));
		// Deleting a role that holds SVA1 removes the role but leaves the function, still counted
		// once.
		functionGroupService.deleteFunctionGroup(role.getFunctionGroupId());
		assertNull(functionGroupService.getByFunctionGroupCode("SVAS"));
		assertEquals(1, functionService.getCountFunction("SVA1", null, null));
	}
}
