package draritor.va.core.service;

import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Bank;
import draritor.va.core.entity.BankFaq;

/**
 * The questions and answers about the banks, searched by parts of their header and content and
 * by their bank.
 */
@Service("BankFaqService")
public class BankFaqService extends CommonService {

	public void save(BankFaq faq) {
		store(faq);
	}

	public void delete(BankFaq faq) {
		remove(faq);
	}

	/** The number of FAQs that match; a null bank matches every bank. */
	public int countByParam(String header, String content, Bank bank) {
		return byParam("select count(f)", "", Long.class, header, content, bank).getSingleResult().intValue();
	}

	public List<BankFaq> findAllByParam(String header, String content, Bank bank, int offset, int limit) {
		return page(byParam("select f", " order by f.header, f.bankFaqId", BankFaq.class, header, content, bank), offset, limit);
	}

	private <T> TypedQuery<T> byParam(String select, String order, Class<T> type, String header, String content, Bank bank) {
		String jpql = select + " from BankFaq f where lower(f.header) like :header and lower(f.content) like :content";
		if (bank == null) {
			return query(jpql + order, type, "header", like(header), "content", like(content));
		}
		return query(jpql + " and f.bank.bankId = :bankId" + order, type, "header", like(header), "content", like(content), "bankId", bank.getBankId());
	}
}
