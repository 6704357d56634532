/*
 * Checks the cashback service's queries against settings saved here. A helper saves fixed-rate
 * settings for an organization, a co-brand or both. The tests read them back through the setting
 * list with its filters and paging, the exact-name and per-type lookups, delete, and the account
 * lookups by organization or co-brand. Organizations and co-brands are looked up by name among
 * existing data.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.Cashback;
import draritor.va.core.entity.CashbackAccount;
import draritor.va.core.entity.CoBrand;
import draritor.va.core.entity.Organization;
import draritor.va.core.repository.CoBrandRepository;
import draritor.va.core.service.CashbackService;
import draritor.va.core.service.OrganizationService;

public class CashbackServiceTest extends ServiceTestBase {

	@Autowired
	private CashbackService cashbackService;
	@Autowired
	private OrganizationService organizationService;
	@Autowired
	private CoBrandRepository coBrandRepository;

	private static Date day(String day) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(day);
	}

	private CoBrand coBrand(String name) {
		// Scans every co-brand for the exact name; get() throws NoSuchElementException when no
		// co-brand has it.
		return ((List<CoBrand>) coBrandRepository.findAll()).stream().filter(b -> b.getName().equals(name)).findFirst().get();
	}

	private Cashback cashback(String name, Organization organization, CoBrand coBrand, String transTypeCode, String from, String to) throws Exception {
		Cashback cashback = new Cashback();
		cashback.setCashbackName(name);
		cashback.setOrganization(organization);
		cashback.setCobrand(coBrand);
		cashback.setTransactionTypeCode(transTypeCode);
		cashback.setEffectiveDateFrom(day(from));
		cashback.setEffectiveDateTo(day(to));
		cashback.setValueType("FIXED_RATE");
		cashback.setRate(BigDecimal.TEN);
		cashbackService.save(cashback);
		return cashback;
	}

	private static String names(List<Cashback> list) {
		return list.stream().map(Cashback::getCashbackName).collect(Collectors.toList()).toString();
	}

	@Test
	public void settingsAreListedForTheCoBrandElseTheOrganizationFilteredAndPaged() throws Exception {
		Organization co2 = organizationService.findOrganizationByName("Bank Dua");
		Long co2Id = co2.getOrganizationId();
		Long brandId = coBrand("Kartu Dua").getCobrandId();
		cashback("Lst A", co2, null, "TRFVA", "2026-01-01", "2026-01-31");
		cashback("Lst B", co2, coBrand("Kartu Dua"), "MRCPAY", "2026-02-01", "2026-02-28");
		cashback("Lst C", co2, null, "TRFVA", "2026-03-01", "2026-03-31");
		cashback("Lst D", null, coBrand("Kartu Dua"), "TRFVA", "2026-01-15", "2026-01-20");
		cashback("Other", co2, null, "TRFVA", "2026-01-01", "2026-01-31");

		// Without a co-brand id the list holds the organization's settings, including Lst B, which
		// also has a co-brand; "Other" fails the name match, and Lst D has no organization.
		assertEquals("[Lst A, Lst B, Lst C]", names(cashbackService.getCashbackSettingList("lst", co2Id, null, 0L, null, null, null, 0, -1)));
		// A co-brand id takes over from the organization: only Lst B and Lst D, the Kartu Dua
		// settings, come back, though Lst A and Lst C belong to the same organization.
		assertEquals("[Lst B, Lst D]", names(cashbackService.getCashbackSettingList("LST", co2Id, brandId, 0L, null, null, null, 0, -1)));
		assertEquals("[Lst A, Lst C]", names(cashbackService.getCashbackSettingList("lst", co2Id, null, 0L, "TRFVA", null, null, 0, -1)));
		// The From date keeps settings starting on or after it: Lst A starts on January 1 and
		// drops out, while Lst B, starting on February 1 itself, stays.
		assertEquals("[Lst B, Lst C]", names(cashbackService.getCashbackSettingList("lst", co2Id, null, 0L, null, day("2026-02-01"), null, 0, -1)));
		// The To date keeps settings ending on or before it: Lst C ends on March 31 and drops out,
		// while Lst B, ending on February 28, stays.
		assertEquals("[Lst A, Lst B]", names(cashbackService.getCashbackSettingList("lst", co2Id, null, 0L, null, null, day("2026-02-28"), 0, -1)));
		// Offset 1 skips Lst A and limit 1 keeps only Lst B; with a limit of -1 the rest, Lst B
		// and Lst C, come back.
		assertEquals("[Lst B]", names(cashbackService.getCashbackSettingList("lst", co2Id, null, 0L, null, null, null, 1, 1)));
		assertEquals("[Lst B, Lst C]", names(cashbackService.getCashbackSettingList("lst", co2Id, null, 0L, null, null, null, 1, -1)));
		// A null name filters nothing, so Lst A, B, C and Other all come back.
		assertEquals(4, cashbackService.getCashbackSettingList(null, co2Id, null, 0L, null, null, null, 0, -1).size());
	}

	@Test
	public void duplicatesAreFoundByExactNameAndByTypePerOrganizationOrCoBrandAndDeleteRemoves() throws Exception {
		Organization co1 = organizationService.findOrganizationByName("Bank Satu");
		Long brandId = coBrand("Kartu Satu").getCobrandId();
		Cashback own = cashback("Dup org", co1, null, "CSHWD", "2026-01-01", "2026-01-31");
		cashback("Dup brand", null, coBrand("Kartu Satu"), "FDTRFVABA", "2026-01-01", "2026-01-31");

		assertEquals("Dup org", cashbackService.findByName("Dup org").getCashbackName());
		// Name lookups are exact, so "Dup" does not match "Dup org".
		assertNull(cashbackService.findByName("Dup"));
		assertEquals("Dup org", cashbackService.findByTransactionType(co1.getOrganizationId(), "CSHWD").getCashbackName());
		// The per-organization lookup misses the FDTRFVABA setting, which belongs to the co-brand
		// and has no organization.
		assertNull(cashbackService.findByTransactionType(co1.getOrganizationId(), "FDTRFVABA"));
		assertEquals("Dup brand", cashbackService.findByTransactionTypeCobrand(brandId, "FDTRFVABA").getCashbackName());
		assertNull(cashbackService.findByTransactionTypeCobrand(brandId, "CSHWD"));

		cashbackService.delete(own.getCashbackId());
		assertNull(cashbackService.findByName("Dup org"));
	}

	@Test
	public void anAccountIsFoundOnlyForTheOrganizationOrCoBrandItWasRegisteredFor() {
		Organization vasys = organizationService.findOrganizationByName("VA System");
		Long brandId = coBrand("Kartu Satu").getCobrandId();
		// The organization starts without an account, so the lookup gives null.
		assertNull(cashbackService.findByOrganizationId(vasys.getOrganizationId()));
		CashbackAccount account = new CashbackAccount();
		account.setOrganization(vasys);
		account.setAccountName("Cashback-VA System");
		account.setAccountNumber("12345678");
		account.setBalanceSummary(BigDecimal.ZERO);
		account.setCreatedDate(new Date());
		cashbackService.saveAcc(account);

		assertEquals("12345678", cashbackService.findByOrganizationId(vasys.getOrganizationId()).getAccountNumber());
		// The account was registered for the organization alone, so the co-brand lookup finds
		// none.
		assertNull(cashbackService.findByCoBrandId(brandId));
	}
}
