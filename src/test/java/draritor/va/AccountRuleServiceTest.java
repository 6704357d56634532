/*
 * Tests the master-rule and organization-rule services against seeded data. The helpers save a
 * master rule, look up an organization id by its exact name, store an organization rule with a
 * whole-number minimum, and build the filter map that the search methods read. Each test uses its
 * own rule codes and names, which keeps the partial-match searches apart from other tests' rows.
 * Results are compared through minimums, which turns each returned value into its minimum in a
 * list string, so the order the service returns is asserted too.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.service.MasterRuleService;
import draritor.va.core.service.OrganizationRuleService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.TransactionTypeService;

public class AccountRuleServiceTest extends ServiceTestBase {

	@Autowired
	private MasterRuleService masterRuleService;
	@Autowired
	private OrganizationRuleService organizationRuleService;
	@Autowired
	private OrganizationService organizationService;
	@Autowired
	private TransactionTypeService transactionTypeService;

	/**
	 * Returns the instance it saved, so callers can read the id it was given, as the duplicate
	 * test does with getMasterRuleId.
	 */
	private MasterRule rule(String code, String name) {
		MasterRule rule = new MasterRule();
		rule.setRuleCode(code);
		rule.setRuleName(name);
		masterRuleService.saveMasterRule(rule);
		return rule;
	}

	/**
	 * The name must exist in the seeded data: a null from findOrganizationByName would throw a
	 * NullPointerException here.
	 */
	private Long org(String name) {
		return organizationService.findOrganizationByName(name).getOrganizationId();
	}

	/**
	 * A null type leaves the transaction type empty. The duplicate test shows that such a value is
	 * matched only by a lookup with no type, not by every type.
	 */
	private void value(MasterRule rule, String type, Long organizationId, int minimum) {
		OrganizationRule value = new OrganizationRule();
		value.setMasterRule(rule);
		value.setTransactionType(type == null ? null : transactionTypeService.getTransactionTypeByTransactionTypeCode(type));
		value.setMinimum(new BigDecimal(minimum));
		value.setOrganizationId(organizationId);
		organizationRuleService.save(value);
	}

	private static Map<String, String> param(String ruleName, String type) {
		Map<String, String> param = new HashMap<>();
		param.put("ruleName", ruleName);
		param.put("type", type);
		return param;
	}

	/**
	 * intValue drops any fraction, so a value saved with minimum 2 renders as "2", giving strings
	 * such as "[1, 2]".
	 */
	private static String minimums(List<OrganizationRule> values) {
		return values.stream().map(v -> v.getMinimum().intValue()).collect(Collectors.toList()).toString();
	}

	@Test
	public void masterRulesAreSearchedByPartsOfCodeAndNameAndFoundByExactCodeOrName() throws Exception {
		rule("SRCH_A", "Searched Alpha");
		rule("SRCH_B", "Searched Beta");
		// Both filters match parts of the stored strings and ignore case: "srch" and "alpha"
		// together pick only SRCH_A. Offset 0 with limit -1 means no paging.
		assertEquals(1, masterRuleService.searchMasterRule("srch", "alpha", 0, -1).size());
		// An empty name matches both rules, and offset 1 skips the first, so SRCH_B leads the
		// page.
		assertEquals("SRCH_B", masterRuleService.searchMasterRule("SRCH", "", 1, 10).get(0).getRuleCode());
		assertEquals("Searched Beta", masterRuleService.getMasterRuleByRuleCode("SRCH_B").getRuleName());
		// The lookup by code is exact and case sensitive, so the lower-case code finds nothing.
		assertNull(masterRuleService.getMasterRuleByRuleCode("srch_b"));
		// The lookup by name needs the whole name; a part of it returns null.
		assertNull(masterRuleService.getMasterRuleByRuleName("Searched"));
	}

	@Test
	public void valuesAreFilteredByRuleNameTypeAndOrganizationAllOrganizationsOnlyWithoutOne() {
		MasterRule filtered = rule("FLT", "Filtered Rule");
		value(filtered, "TRFVA", org("Bank Satu"), 1);
		value(filtered, "BILL", org("Bank Satu"), 2);
		value(filtered, null, org("Bank Dua"), 3);
		value(rule("OTH", "Other Rule"), "TRFVA", org("Bank Satu"), 4);
		// "filtered" excludes "Other Rule" (minimum 4), and the Bank Satu filter excludes Bank
		// Dua's value 3, which leaves 1 and 2.
		assertEquals("[1, 2]", minimums(organizationRuleService.findByParameter(param("filtered", null), org("Bank Satu"), 0, -1)));
		// The name filter ignores case, and the type TRFVA drops the BILL value 2.
		assertEquals("[1]", minimums(organizationRuleService.findByParameter(param("FILTERED rule", "TRFVA"), org("Bank Satu"), 0, -1)));
		// With no organization, findByParameter returns nothing.
		assertEquals("[]", minimums(organizationRuleService.findByParameter(param("filtered", null), null, 0, -1)));
		// findByParameterAll treats a null organization as every organization, so Bank Dua's 3
		// joins 1 and 2.
		assertEquals("[1, 2, 3]", minimums(organizationRuleService.findByParameterAll(param("filtered", null), null, 0, -1)));
		// Given an organization, findByParameterAll narrows to it like findByParameter does.
		assertEquals("[3]", minimums(organizationRuleService.findByParameterAll(param("filtered", null), org("Bank Dua"), 0, -1)));
	}

	@Test
	public void valuePagesStartAtTheOffsetAndHoldAtMostTheLimitUnlessItIsMinusOne() {
		MasterRule paged = rule("PGV", "Paged Values");
		for (int i = 0; i < 5; i++) {
			value(paged, null, org("Bank Dua"), i);
		}
		// The five values have minimums 0 to 4. Offset 2 with limit 2 gives the third and fourth
		// values, [2, 3].
		assertEquals("[2, 3]", minimums(organizationRuleService.findByParameter(param("paged values", null), org("Bank Dua"), 2, 2)));
		// Offset 4 leaves only one row, so the limit of 2 is not reached.
		assertEquals("[4]", minimums(organizationRuleService.findByParameterAll(param("paged values", null), null, 4, 2)));
		// Limit -1 returns everything from the offset on: 2, 3 and 4 make three rows.
		assertEquals(3, organizationRuleService.findByParameterAll(param("paged values", null), null, 2, -1).size());
	}

	@Test
	public void theDuplicateOfAValueIsOfTheSameOrganizationRuleAndTypeOrLackOfOne() {
		MasterRule duplicated = rule("DUP", "Duplicated");
		TransactionType bill = transactionTypeService.getTransactionTypeByTransactionTypeCode("BILL");
		value(duplicated, null, org("Bank Satu"), 1);
		value(duplicated, "BILL", org("Bank Dua"), 2);
		// A null type id matches the value saved without a type.
		assertEquals(1, organizationRuleService.findByOrganizationTrxTypeMasterRule(org("Bank Satu"), null, duplicated.getMasterRuleId(), null).getMinimum().intValue());
		// A lookup with a type does not fall back to the untyped value of the same organization
		// and rule.
		assertNull(organizationRuleService.findByOrganizationTrxTypeMasterRule(org("Bank Satu"), bill.getTransTypeId(), duplicated.getMasterRuleId(), null));
		assertEquals(2, organizationRuleService.findByOrganizationTrxTypeMasterRule(org("Bank Dua"), bill.getTransTypeId(), duplicated.getMasterRuleId(), null).getMinimum().intValue());
		// The reverse also holds: a lookup without a type does not match the typed value.
		assertNull(organizationRuleService.findByOrganizationTrxTypeMasterRule(org("Bank Dua"), null, duplicated.getMasterRuleId(), null));
	}
}
