/*
 * Calls the event and refund rule services directly and checks their filtering, paging, exact
 * lookups, removal and matching by example. The event search takes, in order, a code, a name, an
 * organization id, start and end bounds, an offset and a limit, where a limit of -1 returns
 * everything from the offset on. The refund search takes a probe RefundRules and matches on the
 * fields the probe sets. Fixtures are saved through the same services the tests then query.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationEvent;
import draritor.va.core.entity.RefundRules;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.RefundRulesService;

public class EventRefundServiceTest extends ServiceTestBase {

	@Autowired
	private OrganizationEventService organizationEventService;
	@Autowired
	private RefundRulesService refundRulesService;
	@Autowired
	private OrganizationService organizationService;

	/**
	 * Minute precision lets a fixture sit just inside or just outside a date bound.
	 */
	private static Date day(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
	}

	/**
	 * Returns the saved object itself, so a test can pass it back to remove.
	 */
	private OrganizationEvent event(String code, String name, Organization organization, String start, String end) throws Exception {
		OrganizationEvent event = new OrganizationEvent();
		event.setEventCode(code);
		event.setEventName(name);
		event.setOrganization(organization);
		event.setStartedDate(day(start));
		event.setEndedDate(day(end));
		organizationEventService.save(event);
		return event;
	}

	private List<String> codes(List<OrganizationEvent> events) {
		return events.stream().map(OrganizationEvent::getEventCode).collect(Collectors.toList());
	}

	@Test
	public void eventsAreFilteredByCodeNameOrganizationAndDatesAndPaged() throws Exception {
		Organization one = organizationService.findOrganizationByName("Bank Satu");
		Organization two = organizationService.findOrganizationByName("Bank Dua");
		event("SVEVT01", "Spring Fair", one, "2026-03-01 10:00", "2026-03-05 18:00");
		event("SVEVT02", "Summer Fair", one, "2026-06-01 10:00", "2026-06-05 18:00");
		event("SVEVT03", "Spring Expo", two, "2026-03-02 10:00", "2026-03-04 18:00");
		// The lowercase partial "svevt" still matches, so the code filter ignores case. An empty
		// name applies no name filter, and a null name in a later call does the same.
		assertEquals("[SVEVT01, SVEVT02, SVEVT03]", codes(organizationEventService.searchOrganizationEvents("svevt", "", null, null, null, 0, -1)).toString());
		// "spring" matches both Spring Fair and Spring Expo, across both organizations.
		assertEquals("[SVEVT01, SVEVT03]", codes(organizationEventService.searchOrganizationEvents("SVEVT", "spring", null, null, null, 0, -1)).toString());
		assertEquals("[SVEVT01, SVEVT02]", codes(organizationEventService.searchOrganizationEvents("SVEVT", null, one.getOrganizationId(), null, null, 0, -1)).toString());
		// the start bound keeps events starting on or after it, the end bound those ending on or before it
		assertEquals("[SVEVT02, SVEVT03]", codes(organizationEventService.searchOrganizationEvents("SVEVT", "", null, day("2026-03-02 00:00"), null, 0, -1)).toString());
		// With the end bound added, SVEVT02 drops out because it ends months later. SVEVT03 ends
		// at 18:00 on the bound's day, before 23:59, so it stays.
		assertEquals("[SVEVT03]", codes(organizationEventService.searchOrganizationEvents("SVEVT", "", null, day("2026-03-02 00:00"), day("2026-03-04 23:59"), 0, -1)).toString());
		// Offset 1 skips the first of the three matches, and limit 2 takes the remaining two.
		assertEquals("[SVEVT02, SVEVT03]", codes(organizationEventService.searchOrganizationEvents("SVEVT", "", null, null, null, 1, 2)).toString());
		// Offset 2 with limit -1 returns everything left, here one event.
		assertEquals("[SVEVT03]", codes(organizationEventService.searchOrganizationEvents("SVEVT", "", null, null, null, 2, -1)).toString());
	}

	@Test
	public void eventCodeLookupIsExactAndRemovedEventsAreGone() throws Exception {
		OrganizationEvent event = event("SVDEL01", "Gone", organizationService.findOrganizationByName("Bank Satu"), "2026-01-01 00:00", "2026-01-02 00:00");
		// Code lookup is exact and case-sensitive: the lowercase code finds nothing and yields
		// null rather than throwing.
		assertNull(organizationEventService.findOneByEventCode("svdel01"));
		OrganizationEvent found = organizationEventService.findOneByEventCode("SVDEL01");
		// The id taken from the code lookup round-trips through findOneById to the same event.
		assertEquals("Gone", organizationEventService.findOneById(found.getEventId()).getEventName());
		organizationEventService.remove(event);
		// After remove, the code lookup yields null again.
		assertNull(organizationEventService.findOneByEventCode("SVDEL01"));
	}

	@Test
	public void refundRulesMatchEveryFieldTheProbeSetsAndAllOfAnOrganizationWithoutOthers() throws Exception {
		Organization one = organizationService.findOrganizationByName("Bank Satu");
		Organization two = organizationService.findOrganizationByName("Bank Dua");
		RefundRules rule = new RefundRules();
		rule.setOrganization(two);
		rule.setTransactionTypeCode("BILL");
		rule.setDestinationType("MEMBER");
		rule.setVaDestination("880001");
		refundRulesService.saveRefundRules(rule);

		// Every field the probe sets must equal the stored value. The prefix "88000" matches
		// nothing, unlike the partial event search.
		RefundRules probe = new RefundRules();
		probe.setOrganization(two);
		probe.setTransactionTypeCode("BILL");
		probe.setDestinationType("MEMBER");
		probe.setVaDestination("880001");
		assertEquals(1, refundRulesService.searchRefundRules(probe, 0, -1).size());
		probe.setVaDestination("88000");
		assertEquals(0, refundRulesService.searchRefundRules(probe, 0, -1).size());
		probe.setVaDestination("880001");
		// The same values under a different organization match nothing.
		probe.setOrganization(one);
		assertEquals(0, refundRulesService.searchRefundRules(probe, 0, -1).size());

		// A probe with only the organization set ignores the unset fields and returns every rule
		// of that organization. Here that is just the one saved above.
		RefundRules ofTwo = new RefundRules();
		ofTwo.setOrganization(two);
		assertEquals("[880001]", refundRulesService.searchRefundRules(ofTwo, 0, -1).stream().map(RefundRules::getVaDestination).collect(Collectors.toList()).toString());
		// Holds only while the table holds at most 100 rules, since limit 100 then returns as many
		// rows as the unlimited limit -1.
		assertEquals(refundRulesService.searchRefundRules(new RefundRules(), 0, -1).size(), refundRulesService.searchRefundRules(new RefundRules(), 0, 100).size());
	}
}
