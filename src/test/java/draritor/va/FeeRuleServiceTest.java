/*
 * Calls FeeRuleService directly to check name search within an organization, offset and limit
 * paging, duplicate detection by organization or co-brand, and code availability. The fee helper
 * saves a minimal rule with only organization, transaction type, currency, name and code, and
 * returns it with its generated id. Tests compare results by fee rule code through the codes
 * helper.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.OrganizationService;

public class FeeRuleServiceTest extends ServiceTestBase {

	@Autowired
	private FeeRuleService feeRuleService;
	@Autowired
	private OrganizationService organizationService;

	/**
	 * Other fields stay unset, which the service accepts when saving.
	 */
	private FeeRule fee(String organization, String trxType, String currency, String name, String code) {
		FeeRule fee = new FeeRule();
		fee.setOrganizationId(organizationService.findOrganizationByName(organization).getOrganizationId());
		fee.setTransTypeCode(trxType);
		fee.setCurrency(currency);
		fee.setFeeName(name);
		fee.setFeeRuleCode(code);
		feeRuleService.saveFeeRule(fee);
		return fee;
	}

	private static String codes(List<FeeRule> fees) {
		return fees.stream().map(FeeRule::getFeeRuleCode).collect(Collectors.toList()).toString();
	}

	@Test
	public void feesAreSearchedWithinTheOrganizationByPartOfTheNameIgnoringCase() throws Exception {
		fee("Bank Dua", "TRFVA", "IDR", "Alpha fee", "SA1");
		fee("Bank Dua", "BILL", "IDR", "Beta fee", "SA2");
		fee("Bank Satu", "TRFVA", "IDR", "Alpha fee", "SA3");
		Organization dua = organizationService.findOrganizationByName("Bank Dua");
		// Only Alpha fee of this organization counts: the other organization's Alpha fee is
		// excluded and Beta fee does not match.
		assertEquals(1, feeRuleService.getCountFeeRule(dua, "ALPHA"));
		// "pha F" matches the middle of "Alpha fee" regardless of case.
		assertEquals("[SA1]", codes(feeRuleService.getFeeRule(dua, "pha F", 0, -1)));
		// A null name applies no filter, and the count equals the size of the unlimited list.
		assertEquals(feeRuleService.getCountFeeRule(dua, null), feeRuleService.getFeeRule(dua, null, 0, -1).size());
		assertTrue(codes(feeRuleService.getFeeRule(dua, null, 0, -1)).contains("SA2"));
	}

	@Test
	public void pagesStartAtTheOffsetAndHoldAtMostTheLimitUnlessItIsMinusOne() throws Exception {
		for (int i = 0; i < 5; i++) {
			fee("VA System", "FDTRFVABA", "USD", "Paged " + i, "PO" + i);
		}
		Organization system = organizationService.findOrganizationByName("VA System");
		// Offset 2 with limit 2 returns the third and fourth of the five fixtures.
		assertEquals("[PO2, PO3]", codes(feeRuleService.getFeeRule(system, "paged", 2, 2)));
		// Offset 4 leaves only one of five, fewer than the limit.
		assertEquals(1, feeRuleService.getFeeRule(system, "paged", 4, 2).size());
		assertEquals(5, feeRuleService.getFeeRule(system, "paged", 0, -1).size());
		// Limit -1 returns everything after the offset: 5 − 2 = 3.
		assertEquals(3, feeRuleService.getFeeRule(system, "paged", 2, -1).size());
	}

	@Test
	public void aDuplicateIsTheOrganizationsOrCoBrandsFeeOfTheSameTransactionTypeAndCurrencyAndACodeIsTakenOnce() throws Exception {
		FeeRule fee = fee("Bank Dua", "MRCPAY", "IDR", "Merchant fee", "DUP1");
		Long dua = fee.getOrganizationId();
		Long satu = organizationService.findOrganizationByName("Bank Satu").getOrganizationId();
		// The check returns the clashing rule itself, or null when none clashes.
		assertEquals(fee.getFeeRuleId(), feeRuleService.validateDuplicateFeeRule(dua, "MRCPAY", "IDR", null).getFeeRuleId());
		// A different currency, transaction type or organization each removes the clash.
		assertNull(feeRuleService.validateDuplicateFeeRule(dua, "MRCPAY", "USD", null));
		assertNull(feeRuleService.validateDuplicateFeeRule(dua, "CRCTNBLNC", "IDR", null));
		assertNull(feeRuleService.validateDuplicateFeeRule(satu, "MRCPAY", "IDR", null));
		// This rule has a co-brand id and no organization. Passing co-brand 7 finds it even with
		// another organization id, and passing co-brand 8 finds nothing, not even DUP1 of the same
		// organization.
		FeeRule coBrand = new FeeRule();
		coBrand.setCobrandId(7L);
		coBrand.setTransTypeCode("MRCPAY");
		coBrand.setCurrency("IDR");
		feeRuleService.saveFeeRule(coBrand);
		assertEquals(coBrand.getFeeRuleId(), feeRuleService.validateDuplicateFeeRule(dua, "MRCPAY", "IDR", 7L).getFeeRuleId());
		assertNull(feeRuleService.validateDuplicateFeeRule(dua, "MRCPAY", "IDR", 8L));
		// Returns false when the code is already taken and true when it is free.
		assertFalse(feeRuleService.validateFeeRuleByCode("DUP1"));
		assertTrue(feeRuleService.validateFeeRuleByCode("DUP2"));
	}
}
