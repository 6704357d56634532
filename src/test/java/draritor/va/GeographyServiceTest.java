/*
 * Checks the country, province and city services against the in-memory database of
 * ServiceTestBase. The helpers save a parent through its service and return the same instance, so
 * later saves and searches can be scoped by it. Filters are tested as case-insensitive partial
 * matches on both code and value. Pages are tested as an offset plus a limit, where -1 means no
 * limit. Province and city searches are tested as confined to the country or province passed in.
 * Each test saves rows under its own code prefix, which keeps its filters apart from the other
 * tests' rows.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.City;
import draritor.va.core.entity.Country;
import draritor.va.core.entity.Province;
import draritor.va.core.service.CityService;
import draritor.va.core.service.CountryService;
import draritor.va.core.service.ProvinceService;

public class GeographyServiceTest extends ServiceTestBase {

	@Autowired
	private CountryService countryService;
	@Autowired
	private ProvinceService provinceService;
	@Autowired
	private CityService cityService;

	/**
	 * Saves a country with the given code and value and returns the instance passed to the
	 * service, which province() then takes as the parent.
	 */
	private Country country(String code, String value) throws Exception {
		Country country = new Country();
		country.setCountryCode(code);
		country.setCountryValue(value);
		countryService.saveCountry(country);
		return country;
	}

	private Province province(Country country, String code, String value) throws Exception {
		Province province = new Province();
		province.setCountry(country);
		province.setProvinceCode(code);
		province.setProvinceValue(value);
		provinceService.saveProvince(province);
		return province;
	}

	@Test
	public void countryFiltersMatchPartsOfCodeAndValueIgnoringCase() throws Exception {
		country("FA1", "Alpha Land");
		country("FB1", "Beta Land");
		country("FA2", "Alpha Sea");
		// "fa" with "alpha" keeps FA1 and FA2 and drops FB1 on its code, while "F" with "sea"
		// keeps only FA2, so both filters must match and lower case finds upper-case text.
		assertEquals(2, countryService.getCountCountriesByCodeAndValue("fa", "alpha"));
		assertEquals(1, countryService.getCountCountriesByCodeAndValue("F", "sea"));
		// An empty value filter matches every value, and offset 0 with limit -1 returns all
		// matches, here in code order FA1, FA2.
		assertEquals("[FA1, FA2]", countryService.getCountriesByCodeAndValue("fa", "", 0, -1).stream().map(Country::getCountryCode).collect(Collectors.toList()).toString());
	}

	@Test
	public void pagesStartAtTheOffsetAndHoldAtMostTheLimitUnlessItIsMinusOne() throws Exception {
		for (int i = 0; i < 5; i++) {
			country("PO" + i, "Paged " + i);
		}
		// Of PO0 to PO4, offset 2 skips PO0 and PO1, and limit 2 stops after PO3.
		List<Country> page = countryService.getCountriesByCodeAndValue("PO", "", 2, 2);
		assertEquals("[PO2, PO3]", page.stream().map(Country::getCountryCode).collect(Collectors.toList()).toString());
		// At offset 4 only PO4 is left, so the page is shorter than the limit.
		assertEquals(1, countryService.getCountriesByCodeAndValue("PO", "", 4, 2).size());
		// With limit -1 everything from the offset on comes back: 5 from offset 0 here, and 3 (PO2
		// to PO4) from offset 2 below.
		assertEquals(5, countryService.getCountriesByCodeAndValue("PO", "", 0, -1).size());
		assertEquals(3, countryService.getCountriesByCodeAndValue("PO", "", 2, -1).size());
	}

	@Test
	public void provincesAndCitiesAreSearchedWithinTheirParentOnly() throws Exception {
		Country one = country("WP1", "One");
		Country two = country("WP2", "Two");
		Province inOne = province(one, "SAME", "Same name");
		// The second SAME province sits under country two, so the count scoped to country one must
		// stay 1, not 2.
		province(two, "SAME", "Same name");
		assertEquals(1, provinceService.getCountProvincesByCodeAndValue("same", "", one));
		assertEquals(1, provinceService.getProvincesByCodeAndValue("", "name", two, 0, -1).size());

		City city = new City();
		city.setProvince(inOne);
		city.setCityCode("CC");
		city.setCityValue("Town");
		cityService.saveCity(city);
		assertEquals(1, cityService.getCountCitiesByCodeAndValue("", "town", inOne));
		// The province built inline under country two has no cities, so even empty filters give 0;
		// the city saved above lies under inOne, outside it.
		assertEquals(0, cityService.getCitiesByCodeAndValue("", "", province(two, "OTHER", "Other"), 0, -1).size());
	}
}
