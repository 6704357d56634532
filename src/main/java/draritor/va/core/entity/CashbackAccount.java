/*
 * A JPA entity for an account with a name, number, balance summary and creation date, linked to a
 * co-brand and an organization. The relations, the name and the creation date have setters only.
 */
package draritor.va.core.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * The account from which an organization or co-brand pays cashback.
 */
@Entity
public class CashbackAccount {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long cashbackAccountId;
	@ManyToOne
	private CoBrand cobrand;
	@ManyToOne
	private Organization organization;
	private String accountName;
	/**
	 * The balance summary is a stored value, and nothing here computes it.
	 */
	private BigDecimal balanceSummary;
	private Date createdDate;
	/**
	 * The account number is text, so leading zeros are kept.
	 */
	private String accountNumber;

	public Long getCashbackAccountId() {
		return cashbackAccountId;
	}

	public void setCobrand(CoBrand cobrand) {
		this.cobrand = cobrand;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}

	public void setBalanceSummary(BigDecimal balanceSummary) {
		this.balanceSummary = balanceSummary;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
}
