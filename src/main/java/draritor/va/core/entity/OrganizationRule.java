/*
 * The value of one account rule for one organization, held as a JPA entity. It links to the
 * MasterRule it instantiates and, through many-to-one relations, to an optional TransactionType
 * and Bank. It also stores the currency, a minimum and maximum bound, an effective date range and
 * an interval.
 */
package draritor.va.core.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import draritor.va.core.entity.role.MasterRule;

/**
 * The value of an account rule for an organization, optionally for one transaction type (and,
 * for a transfer to a bank account, one bank), in one currency.
 */
@Entity
public class OrganizationRule {

	/**
	 * The name differs from the class name, so queries must use accountRuleOrganizationId.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long accountRuleOrganizationId;
	/**
	 * A nullable foreign key, since the bank applies only to transfers to a bank account and the
	 * transaction type may be absent.
	 */
	@ManyToOne
	private MasterRule masterRule;
	@ManyToOne
	private TransactionType transactionType;
	@ManyToOne
	private Bank bank;
	/**
	 * Stored as a plain currency code string.
	 */
	private String currencyCode;
	/**
	 * The bounds are exact decimals; nothing here checks that the minimum is no greater than the
	 * maximum, and either may be null.
	 */
	private BigDecimal minimum;
	private BigDecimal maximum;
	/**
	 * The effective range is stored as given, with no ordering check.
	 */
	private Date effectiveDateFrom;
	private Date effectiveDateTo;
	/**
	 * A raw id rather than a relation, unlike the transaction type and bank.
	 */
	private Long organizationId;
	/**
	 * Held as a String, so callers that need the number of minutes must parse it.
	 */
	private String interval_minute;

	public Long getAccountRuleOrganizationId() {
		return accountRuleOrganizationId;
	}

	public MasterRule getMasterRule() {
		return masterRule;
	}

	public void setMasterRule(MasterRule masterRule) {
		this.masterRule = masterRule;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public Bank getBank() {
		return bank;
	}

	public void setBank(Bank bank) {
		this.bank = bank;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public BigDecimal getMinimum() {
		return minimum;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public Date getEffectiveDateFrom() {
		return effectiveDateFrom;
	}

	public void setEffectiveDateFrom(Date effectiveDateFrom) {
		this.effectiveDateFrom = effectiveDateFrom;
	}

	public Date getEffectiveDateTo() {
		return effectiveDateTo;
	}

	public void setEffectiveDateTo(Date effectiveDateTo) {
		this.effectiveDateTo = effectiveDateTo;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	/**
	 * The accessor names follow the underscore in the field so that property-based mapping still
	 * matches.
	 */
	public String getInterval_minute() {
		return interval_minute;
	}

	public void setInterval_minute(String interval_minute) {
		this.interval_minute = interval_minute;
	}
}
