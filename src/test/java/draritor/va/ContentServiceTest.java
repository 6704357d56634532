/*
 * Checks the content type, email template, SMS content and whitelist services against rows saved
 * here. Seeded rows may already exist, so most tests first count or list what an organization has.
 * They then read their own rows at offsets past that count, so the checks concern only the rows
 * this test saves, in save order. Organizations are found by code among all organizations.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.entity.ContentType;
import draritor.va.core.entity.EmailTemplate;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.SmsContent;
import draritor.va.core.entity.WhiteList;
import draritor.va.core.service.ContentTypeService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SmsContentService;
import draritor.va.core.service.WhiteListService;

public class ContentServiceTest extends ServiceTestBase {

	@Autowired
	private OrganizationService organizationService;
	@Autowired
	private ContentTypeService contentTypeService;
	@Autowired
	private EmailService emailService;
	@Autowired
	private SmsContentService smsContentService;
	@Autowired
	private WhiteListService whiteListService;

	private Organization organization(String code) {
		// Scans all organizations for the code; get() throws NoSuchElementException when none
		// matches.
		return organizationService.getAllOrganization().stream().filter(o -> o.getOrganizationCode().equals(code)).findFirst().get();
	}

	private static <T> String texts(List<T> list, Function<T, String> text) {
		return list.stream().map(text).collect(Collectors.toList()).toString();
	}

	@Test
	public void contentTypesAreThoseOfTheAuthType() {
		List<ContentType> types = contentTypeService.findAllByAuthType("SMS");
		// Sorted by auth code, descending, so the check does not rest on the order the service
		// returns.
		types.sort((a, b) -> b.getAuthCode().compareTo(a.getAuthCode()));
		assertEquals("[TRX_NOTIF, OTP]", texts(types, ContentType::getAuthCode));
		assertEquals(3, contentTypeService.findAllByAuthType("EMAIL").size());
	}

	@Test
	public void emailTemplatesAreFilteredByOrganizationPagedUpdatedAndRemoved() {
		Organization one = organization("CO1");
		int before = emailService.countEmailByCO(one.getOrganizationId());
		// A null organization counts templates of every organization, which is why CO2's template
		// raises this total too.
		int all = emailService.countEmailByCO(null);
		for (String subject : new String[] { "E1", "E2", "E3" }) {
			emailService.save(new EmailTemplate(one, subject, "Contents", "ACTIVATION"));
		}
		emailService.save(new EmailTemplate(organization("CO2"), "Other", "Contents", "ACTIVATION"));
		assertEquals(before + 3, emailService.countEmailByCO(one.getOrganizationId()));
		assertEquals(all + 4, emailService.countEmailByCO(null));
		assertEquals(all + 4, emailService.findEmalByCO(null, 0, -1).size());
		// Offset before + 1 skips the organization's earlier templates and E1, and limit 1 keeps
		// E2 alone.
		assertEquals("[E2]", texts(emailService.findEmalByCO(one.getOrganizationId(), before + 1, 1), EmailTemplate::getSubject));
		List<EmailTemplate> last = emailService.findEmalByCO(one.getOrganizationId(), before + 1, -1);
		assertEquals("[E2, E3]", texts(last, EmailTemplate::getSubject));

		last.get(0).setSubject("E2 changed");
		// Saving a loaded template updates it, and remove deletes E3, leaving only the changed E2
		// past the offset.
		emailService.save(last.get(0));
		emailService.remove(last.get(1));
		assertEquals("[E2 changed]", texts(emailService.findEmalByCO(one.getOrganizationId(), before + 1, -1), EmailTemplate::getSubject));
	}

	@Test
	public void smsContentsAreFilteredByOrganizationAndRemoved() {
		Organization two = organization("CO2");
		int before = smsContentService.countSmsByCO(two.getOrganizationId());
		smsContentService.save(new SmsContent(two, "S1", "OTP"));
		smsContentService.save(new SmsContent(organization("CO1"), "Other", "OTP"));
		smsContentService.save(new SmsContent(two, "S2", "OTP"));
		assertEquals(before + 2, smsContentService.countSmsByCO(two.getOrganizationId()));
		// The CO1 content saved between S1 and S2 is not listed, and limit 10 returns just the two
		// rows past the offset.
		List<SmsContent> mine = smsContentService.findAllSmsByCO(two.getOrganizationId(), before, 10);
		assertEquals("[S1, S2]", texts(mine, SmsContent::getContent));
		smsContentService.remove(mine.get(0));
		assertEquals("[S2]", texts(smsContentService.findAllSmsByCO(two.getOrganizationId(), before, -1), SmsContent::getContent));
	}

	/**
	 * The organization may be null; the whitelist test saves one such entry.
	 */
	private WhiteList whiteList(Organization organization, Long type, String ipAddress) {
		WhiteList wl = new WhiteList();
		wl.setOrganization(organization);
		wl.setType(type);
		wl.setIpAddress(ipAddress);
		whiteListService.save(wl);
		return wl;
	}

	@Test
	public void whiteListIsFilteredByOrganizationAndTypeEitherOfWhichMayBeAny() {
		Organization one = organization("CO1");
		Long oneId = one.getOrganizationId();
		// Counts are taken before saving, so the offsets below skip entries that already exist.
		int ofOne = whiteListService.getAllWhiteList(oneId, null, 0, -1).size();
		int scpOfOne = whiteListService.getAllWhiteList(oneId, TransactionConstant.SCP_TYPE, 0, -1).size();
		int other = whiteListService.getAllWhiteList(null, TransactionConstant.OTHER_TYPE, 0, -1).size();
		whiteList(one, TransactionConstant.SCP_TYPE, "10.0.0.1");
		whiteList(one, TransactionConstant.SCP_TYPE, "10.0.0.2");
		whiteList(one, TransactionConstant.NONSCP_TYPE, "10.0.0.3");
		whiteList(organization("CO2"), TransactionConstant.OTHER_TYPE, "10.0.0.4");
		WhiteList none = whiteList(null, TransactionConstant.OTHER_TYPE, "10.0.0.5");

		assertEquals(ofOne + 3, whiteListService.getAllWhiteList(oneId, null, 0, -1).size());
		assertEquals("[10.0.0.2]", texts(whiteListService.getAllWhiteList(oneId, TransactionConstant.SCP_TYPE, scpOfOne + 1, 5), WhiteList::getIpAddress));
		assertEquals("[10.0.0.4, 10.0.0.5]", texts(whiteListService.getAllWhiteList(null, TransactionConstant.OTHER_TYPE, other, -1), WhiteList::getIpAddress));

		assertEquals("10.0.0.5", whiteListService.findOneById(none.getWhitelistId()).getIpAddress());
		whiteListService.removeWhite(none);
		// After removal the lookup by id returns null.
		assertNull(whiteListService.findOneById(none.getWhitelistId()));
	}
}
