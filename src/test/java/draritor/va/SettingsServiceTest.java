/*
 * Checks the settings services against the Spring context that ServiceTestBase sets up, relying on
 * seeded data such as the STATUS lookup group and the BILL transaction type. Each test stores or
 * reads through one service and asserts on the result: system parameter search by part of the code
 * with an offset and a limit, lookups keyed by group and code together, transaction type search
 * and exact lookup, and currency save as either an insert or an update.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.Currency;
import draritor.va.core.entity.SystemParameter;
import draritor.va.core.service.CurrencyService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionTypeService;

public class SettingsServiceTest extends ServiceTestBase {

	@Autowired
	private SystemParameterService systemParameterService;
	@Autowired
	private LookupService lookupService;
	@Autowired
	private TransactionTypeService transactionTypeService;
	@Autowired
	private CurrencyService currencyService;

	@Test
	public void systemParametersAreSearchedByPartOfTheCodeAndPaged() throws Exception {
		for (int i = 1; i <= 3; i++) {
			SystemParameter parameter = new SystemParameter();
			parameter.setSystemParameterCode("SQ_" + i);
			parameter.setSystemParameterValue("" + i);
			systemParameterService.saveSystemParameter(parameter);
		}
		// Lower-case "sq_" still finds the three codes, so the match ignores case; offset 0 with
		// limit -1 returns every match.
		assertEquals(3, systemParameterService.searchSystemParameter("sq_", 0, -1).size());
		// Offset 1 and limit 1 over SQ_1, SQ_2 and SQ_3 skip one code and keep one, giving SQ_2.
		assertEquals("[SQ_2]", systemParameterService.searchSystemParameter("SQ", 1, 1).stream().map(SystemParameter::getSystemParameterCode).collect(Collectors.toList()).toString());
		assertEquals(2, systemParameterService.searchSystemParameter("SQ", 1, -1).size());
	}

	@Test
	public void lookupCodesAreUniqueWithinTheirGroupOnly() {
		assertEquals("Active", lookupService.getLookupByGroupdCodeAndCode("STATUS", "A").getLookupValue());
		// "A" exists in STATUS but not in USER_TYPE, so the lookup has to match both keys.
		assertNull(lookupService.getLookupByGroupdCodeAndCode("USER_TYPE", "A"));
		List<String> groups = lookupService.getLookupGroupCode();
		assertEquals(groups.stream().distinct().count(), groups.size());
	}

	@Test
	public void transactionTypeSearchTakesNullFiltersAsAllAndTheDuplicateCheckIsExact() throws Exception {
		// A null code and a null name filter nothing, so the count equals that of
		// getAllTransactionType.
		assertEquals(transactionTypeService.getAllTransactionType().size(), transactionTypeService.getTransactionTypeByCodeName(null, null, 0, -1).size());
		assertEquals(1, transactionTypeService.getTransactionTypeByCodeName(null, "bill pay", 0, -1).size());
		assertEquals("BILL", transactionTypeService.getTransactionTypeByTransactionTypeCode("BILL").getTransTypeCode());
		// "BIL" is a prefix of BILL yet finds nothing, so this lookup needs the whole code.
		assertNull(transactionTypeService.getTransactionTypeByTransactionTypeCode("BIL"));
	}

	@Test
	public void currencySaveInsertsANewOneAndUpdatesAStoredOne() {
		Currency currency = new Currency();
		currency.setCurrencyCode("SGD");
		currency.setCurrencyName("Singapore dollar");
		currency.setDescription("Dollar");
		currencyService.save(currency);
		int count = currencyService.getAll().size();
		// The loaded instance is saved again, and the unchanged count shows that it replaced the
		// row instead of adding one.
		Currency stored = sgd();
		stored.setCurrencyName("Renamed");
		currencyService.save(stored);
		assertEquals(count, currencyService.getAll().size());
		assertEquals("Renamed", sgd().getCurrencyName());
	}

	private Currency sgd() {
		// get() throws NoSuchElementException when no SGD currency is stored.
		return currencyService.getAll().stream().filter(c -> c.getCurrencyCode().equals("SGD")).findFirst().get();
	}
}
