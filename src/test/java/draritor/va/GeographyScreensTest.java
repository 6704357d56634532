/*
 * Drives the country search screen and its drill-down into the provinces of a country and the
 * cities of a province. Each level supports add, edit, search and delete, and its Back button
 * returns to the level above. Each test seeds what it needs through the country and province
 * services, then searches and clicks row links to move down a level.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import draritor.va.core.entity.Country;
import draritor.va.core.entity.Province;
import draritor.va.core.service.CountryService;
import draritor.va.core.service.ProvinceService;

public class GeographyScreensTest extends ScreenTestBase {

	/**
	 * Returns the saved country so a province can be attached to it.
	 */
	private static Country country(String code, String value) throws Exception {
		Country country = new Country();
		country.setCountryCode(code);
		country.setCountryValue(value);
		bean("countryService", CountryService.class).saveCountry(country);
		return country;
	}

	@Test
	public void countryAddRefusesAnEmptyCodeThenSaves() {
		open("countrySearch", null);
		click("btnNew");
		type("txtCountryValue", "Addland");
		click("btnSave");
		// The code is required even when a name is filled in.
		assertEquals("Please fill in the country code.", answer("OK"));
		type("txtCountryCode", "AD1");
		click("btnSave");
		// The message contains non-breaking spaces, which are replaced before comparing;
		// "AD1value" runs together exactly as the screen joins it.
		assertEquals("Country saved successfully: code : AD1value : Addland", answer("OK").replace('\u00a0', ' '));
		// The lowercase search still finds the uppercase code.
		type("txtCountryCode", "ad1");
		click("btnSearch");
		// The first column is the row number.
		assertEquals("[[1, AD1, Addland, EditDeleteProvinces]]", rows().toString());
	}

	@Test
	public void countrySearchPagesEditsAndDeletes() throws Exception {
		for (int i = 1; i <= 11; i++) {
			country(String.format("PG%02d", i), "Pageland " + i);
		}
		open("countrySearch", null);
		// The padded lowercase " pg " still matches all eleven, so the term is trimmed and case is
		// ignored.
		type("txtCountryCode", " pg ");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		// Row numbering continues across pages, so the single row on page two is numbered 11.
		assertEquals("[[11, PG11, Pageland 11, EditDeleteProvinces]]", rows().toString());

		clickInRow("PG11", "Edit");
		type("txtCountryValue", "Renamed");
		click("btnSave");
		assertEquals("Country updated successfully.", answer("OK"));
		type("txtCountryCode", "PG11");
		click("btnSearch");
		assertEquals("[[1, PG11, Renamed, EditDeleteProvinces]]", rows().toString());

		clickInRow("PG11", "Delete");
		// Cancel leaves the country in place.
		answer("Cancel");
		assertEquals(1, rows().size());
		clickInRow("PG11", "Delete");
		answer("OK");
		assertEquals("Country deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
	}

	@Test
	public void provincesOfACountry() throws Exception {
		country("PV1", "Provland");
		open("countrySearch", null);
		type("txtCountryCode", "PV1");
		click("btnSearch");
		clickInRow("PV1", "Provinces");
		// The Provinces link opens a screen labelled with the chosen country's name.
		assertEquals("Provland", el("lblCountryName").getText());
		click("btnNew");
		type("txtProvinceValue", "North");
		click("btnSave");
		assertEquals("Please fill in the province code.", answer("OK"));
		type("txtProvinceCode", "N1");
		click("btnSave");
		assertEquals("Province saved successfully.", answer("OK"));
		click("btnSearch");
		assertEquals("[[1, N1, North, EditDeleteCities]]", rows().toString());

		clickInRow("N1", "Edit");
		type("txtProvinceValue", "Northern");
		click("btnSave");
		answer("OK");
		// A partial value "thern" finds "Northern".
		type("txtProvinceValue", "thern");
		click("btnSearch");
		assertEquals("[[1, N1, Northern, EditDeleteCities]]", rows().toString());

		clickInRow("N1", "Delete");
		answer("OK");
		assertEquals("Province deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
		click("btnBack");
		// Back returns to the country search with the code field cleared.
		assertEquals("", el("txtCountryCode").getAttribute("value"));
	}

	@Test
	public void citiesOfAProvince() throws Exception {
		Country country = country("CT1", "Cityland");
		Province province = new Province();
		province.setCountry(country);
		province.setProvinceCode("P1");
		province.setProvinceValue("Plains");
		bean("provinceService", ProvinceService.class).saveProvince(province);
		open("countrySearch", null);
		type("txtCountryCode", "CT1");
		click("btnSearch");
		clickInRow("CT1", "Provinces");
		// A search is run first so the seeded province is listed before its Cities link is
		// clicked.
		click("btnSearch");
		clickInRow("P1", "Cities");
		assertEquals("Cityland Plains", el("lblCountryName").getText() + " " + el("lblProvinceName").getText());
		click("btnNew");
		type("txtCityCode", "C1");
		click("btnSave");
		// The city name is required.
		assertEquals("Please fill in the city name.", answer("OK"));
		type("txtCityValue", "Capital");
		click("btnSave");
		assertEquals("City saved successfully.", answer("OK"));
		click("btnSearch");
		assertEquals("[[1, C1, Capital, EditDelete]]", rows().toString());

		clickInRow("C1", "Edit");
		// The city code itself can be changed on edit.
		type("txtCityCode", "C2");
		click("btnSave");
		answer("OK");
		click("btnSearch");
		assertEquals("[[1, C2, Capital, EditDelete]]", rows().toString());

		clickInRow("C2", "Delete");
		answer("OK");
		assertEquals("City deleted successfully.", answer("OK"));
		assertEquals(0, rows().size());
		click("btnBack");
		// Back from the cities screen returns to the provinces screen, labelled with the country
		// name.
		assertEquals("Cityland", el("lblCountryName").getText());
	}
}
