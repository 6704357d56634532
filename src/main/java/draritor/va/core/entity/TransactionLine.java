/*
 * One posting of a transaction against one account, with the amount, debit/credit flag, balances
 * before and after, currency, dates and status. It is the owning side of the relation with
 * TransactionHeader, so its transactionHeader field decides the foreign key written.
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
 * A line of a transaction: one account debited or credited.
 */
@Entity
public class TransactionLine {

	/**
	 * Generated on insert and never read or set in this class.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long transactionLineId;
	private String accountNumber;
	private String accountType;
	/**
	 * Both balances are stored as given; nothing checks that after equals before plus or minus the
	 * amount.
	 */
	private BigDecimal balanceAfterTrx;
	private BigDecimal balanceBeforeTrx;
	private Date createdDate;
	private String description;
	/**
	 * A primitive int, so it defaults to 0 when unset; the meaning of each value is decided by
	 * callers.
	 */
	private int drCr;
	private String fromCurrency;
	private Date lastUpdateDate;
	/**
	 * Despite the name, this is a raw Long id, not an Organization relation.
	 */
	private Long organization;
	private Date settlementDate;
	private String status;
	/**
	 * Owns the join column; set it on every line before saving the header, or the line is stored
	 * without a header.
	 */
	@ManyToOne
	private TransactionHeader transactionHeader;
	private BigDecimal trxAmount;
	/**
	 * A raw account id kept alongside the account number string.
	 */
	private Long accountId;
	private String unitType;

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setBalanceAfterTrx(BigDecimal balanceAfterTrx) {
		this.balanceAfterTrx = balanceAfterTrx;
	}

	public void setBalanceBeforeTrx(BigDecimal balanceBeforeTrx) {
		this.balanceBeforeTrx = balanceBeforeTrx;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrCr(int drCr) {
		this.drCr = drCr;
	}

	public void setFromCurrency(String fromCurrency) {
		this.fromCurrency = fromCurrency;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setOrganization(Long organization) {
		this.organization = organization;
	}

	public void setSettlementDate(Date settlementDate) {
		this.settlementDate = settlementDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTransactionHeader(TransactionHeader transactionHeader) {
		this.transactionHeader = transactionHeader;
	}

	public void setTrxAmount(BigDecimal trxAmount) {
		this.trxAmount = trxAmount;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
}
