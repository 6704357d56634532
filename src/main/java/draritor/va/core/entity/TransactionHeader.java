/*
 * A transaction header holding the amounts, currency, source and destination accounts and
 * organizations, status, timestamps and type code. Its TransactionLine rows are kept in a
 * one-to-many set that cascades all operations. The relation is owned by
 * TransactionLine.transactionHeader, so each line must point back to its header before saving, or
 * its foreign key is written as null. Most fields have setters only.
 */
package draritor.va.core.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * A transaction, made of its lines.
 */
@Entity
public class TransactionHeader {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long transactionHeaderId;
	/**
	 * The entered amount, exchange rate and accounted amount are stored separately; nothing here
	 * derives one from the others.
	 */
	private BigDecimal accountedAmount;
	private Date createdDate;
	private String currency;
	private String description;
	private String dstAccountName;
	private String dstAccountNumber;
	/**
	 * The organizations are held as raw Long ids, not relations.
	 */
	private Long dstOrgNumber;
	/**
	 * A raw bank id with no relation mapping.
	 */
	private Long coBankId;
	private BigDecimal enteredAmount;
	private BigDecimal exchangeRate;
	private Date lastUpdateDate;
	private String srcAccountNumber;
	private Long srcOrgNumber;
	private String status;
	/**
	 * Kept apart from createdDate and lastUpdateDate; all three are set independently by callers.
	 */
	private Date transactionTimeStamp;
	/**
	 * A string number, separate from the generated primary key.
	 */
	private String transactionNumber;
	private String transactionTypeCode;
	/**
	 * With CascadeType.ALL, persisting, merging or removing the header does the same to every line
	 * in this set.
	 */
	@OneToMany(mappedBy = "transactionHeader", cascade = CascadeType.ALL)
	private Set<TransactionLine> transactionLines;
	/**
	 * The source type and source id form a loose reference to some other record, with no foreign
	 * key.
	 */
	private String srcType;
	private Long srcId;

	public void setAccountedAmount(BigDecimal accountedAmount) {
		this.accountedAmount = accountedAmount;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDstAccountName(String dstAccountName) {
		this.dstAccountName = dstAccountName;
	}

	public String getDstAccountNumber() {
		return dstAccountNumber;
	}

	public void setDstAccountNumber(String dstAccountNumber) {
		this.dstAccountNumber = dstAccountNumber;
	}

	public Long getDstOrgNumber() {
		return dstOrgNumber;
	}

	public void setDstOrgNumber(Long dstOrgNumber) {
		this.dstOrgNumber = dstOrgNumber;
	}

	public void setCoBankId(Long coBankId) {
		this.coBankId = coBankId;
	}

	public void setEnteredAmount(BigDecimal enteredAmount) {
		this.enteredAmount = enteredAmount;
	}

	public void setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getSrcAccountNumber() {
		return srcAccountNumber;
	}

	public void setSrcAccountNumber(String srcAccountNumber) {
		this.srcAccountNumber = srcAccountNumber;
	}

	public void setSrcOrgNumber(Long srcOrgNumber) {
		this.srcOrgNumber = srcOrgNumber;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTransactionTimeStamp(Date transactionTimeStamp) {
		this.transactionTimeStamp = transactionTimeStamp;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	public void setTransactionTypeCode(String transactionTypeCode) {
		this.transactionTypeCode = transactionTypeCode;
	}

	/**
	 * Replaces the set reference; since the lines own the relation, setting this alone does not
	 * link them, and each line also needs setTransactionHeader(this).
	 */
	public void setTransactionLines(Set<TransactionLine> transactionLines) {
		this.transactionLines = transactionLines;
	}

	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}

	public void setSrcId(Long srcId) {
		this.srcId = srcId;
	}
}
