/*
 * Exercises the bank, bank FAQ and promo banner services against rows saved by the test. Small
 * helpers save a bank with status "A" or an FAQ tied to a bank. Each test then checks
 * case-insensitive part-matching searches and counts, offset-and-limit paging, and the order in
 * which results come back. Results are turned into the string form of a list of names, so one
 * assertion checks both the contents and their order.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import draritor.va.core.entity.Bank;
import draritor.va.core.entity.BankFaq;
import draritor.va.core.entity.PromoBanner;
import draritor.va.core.service.BankFaqService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.PromoBannerService;

public class BankServiceTest extends ServiceTestBase {

	@Autowired
	private BankService bankService;
	@Autowired
	private BankFaqService bankFaqService;
	@Autowired
	private PromoBannerService promoBannerService;

	private Bank bank(String name) {
		Bank bank = new Bank();
		bank.setBankName(name);
		bank.setStatus("A");
		bankService.saveBank(bank);
		return bank;
	}

	private void faq(String header, String content, Bank bank) {
		BankFaq faq = new BankFaq();
		faq.setHeader(header);
		faq.setContent(content);
		faq.setBank(bank);
		bankFaqService.save(faq);
	}

	private static String headers(List<BankFaq> faqs) {
		return faqs.stream().map(BankFaq::getHeader).collect(Collectors.toList()).toString();
	}

	@Test
	public void banksMatchPartOfTheirNameIgnoringCaseAndArePaged() {
		for (int i = 0; i < 5; i++) {
			bank("SvcBank" + i);
		}
		assertEquals(5, bankService.getCountBanksByCriteria("svcbank"));
		// Offset 2 and limit 2 skip SvcBank0 and SvcBank1 and keep the next two in the order they
		// were saved; the upper-case criteria shows that the match ignores case.
		assertEquals("[SvcBank2, SvcBank3]", bankService.getBanksByCriteria("SVCBANK", 2, 2).stream().map(Bank::getBankName).collect(Collectors.toList()).toString());
		// A limit of -1 takes every match from the offset on: SvcBank2, SvcBank3 and SvcBank4.
		assertEquals(3, bankService.getBanksByCriteria("svcbank", 2, -1).size());
		List<Bank> all = bankService.getAllBanks();
		// The list is sorted here by name, descending, so the check does not rest on the order
		// getAllBanks returns.
		Collections.sort(all, Comparator.comparing(Bank::getBankName).reversed());
		assertEquals("SvcBank4", all.get(0).getBankName());
	}

	@Test
	public void faqsMatchPartsOfHeaderAndContentIgnoringCaseAndTheBankOnlyWhenGiven() {
		Bank one = bank("FaqOne");
		Bank two = bank("FaqTwo");
		faq("Svc top up", "Use the ATM", one);
		faq("Svc transfer", "Use the app", one);
		faq("Svc top up", "Use the teller", two);
		// An empty content and a null bank narrow nothing, so all three FAQs count; a null content
		// does the same in the next check.
		assertEquals(3, bankFaqService.countByParam("svc", "", null));
		assertEquals(2, bankFaqService.countByParam("SVC TOP", null, null));
		assertEquals(1, bankFaqService.countByParam("svc top", "", two));
		assertEquals(1, bankFaqService.countByParam("svc", "THE APP", one));
		assertEquals("[Svc top up, Svc transfer]", headers(bankFaqService.findAllByParam("svc", "", one, 0, -1)));
		assertEquals("[Use the teller]", bankFaqService.findAllByParam("svc", "", two, 0, -1).stream().map(BankFaq::getContent).collect(Collectors.toList()).toString());
	}

	@Test
	public void faqPagesStartAtTheOffsetAndHoldAtMostTheLimitUnlessItIsMinusOne() {
		Bank bank = bank("FaqPaged");
		for (int i = 0; i < 5; i++) {
			faq("Paged " + i, "Answer", bank);
		}
		assertEquals("[Paged 2, Paged 3]", headers(bankFaqService.findAllByParam("paged", "", bank, 2, 2)));
		// With no bank given every "paged" FAQ matches, but only the fifth is left after offset 4,
		// so the page holds one row though the limit is 2.
		assertEquals("[Paged 4]", headers(bankFaqService.findAllByParam("paged", "", null, 4, 2)));
		assertEquals(3, bankFaqService.findAllByParam("paged", "", bank, 2, -1).size());
	}

	@Test
	public void bannersMatchPartOfTheirTitleIgnoringCaseNewestFirst() {
		for (int i = 0; i < 3; i++) {
			PromoBanner banner = new PromoBanner();
			banner.setTitle("Svc banner " + i);
			// Created dates are 0, 9,000,000 and 2,000,000 milliseconds for banners 0, 1 and 2, so
			// newest first gives 1, 2, 0 rather than the save order.
			banner.setCreatedDate(new Date(1_000_000L * (i == 1 ? 9 : i)));
			promoBannerService.save(banner);
		}
		assertEquals("[Svc banner 1, Svc banner 2, Svc banner 0]", promoBannerService.searchByTitle("SVC BANNER").stream().map(PromoBanner::getTitle).collect(Collectors.toList()).toString());
	}
}
