/*
 * A JPA entity for a question header and its answer content belonging to one bank, and many
 * entries may share the same bank.
 */
package draritor.va.core.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A frequently asked question about a bank, with its answer.
 */
@Entity
public class BankFaq {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long bankFaqId;
	private String header;
	/**
	 * The answer column is widened to 4000 characters.
	 */
	@Column(length = 4000)
	private String content;
	/**
	 * A many-to-one link, so a bank can have any number of FAQ entries.
	 */
	@ManyToOne
	private Bank bank;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bank getBank() {
		return bank;
	}

	public void setBank(Bank bank) {
		this.bank = bank;
	}
}
