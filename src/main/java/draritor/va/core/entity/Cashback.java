/*
 * A JPA entity for a cashback setting: a named rule for one transaction type code, valid between
 * two effective dates. It links to an organization, a co-brand and a unit, and stores a value type
 * next to a percentage and a rate. The entity holds both numbers and applies neither of them, and
 * nothing here checks which one the value type selects.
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
 * A cashback setting of an organization or co-brand for one transaction type.
 */
@Entity
public class Cashback {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long cashbackId;
	private String cashbackName;
	/**
	 * The transaction type is stored as a plain code string, not as a relation.
	 */
	private String transactionTypeCode;
	private Date createdDate;
	/**
	 * Nothing here checks that the start date comes before the end date.
	 */
	private Date effectiveDateFrom;
	private Date effectiveDateTo;
	private String valueType;
	@ManyToOne
	private Organization organization;
	/**
	 * The organization and co-brand links are kept side by side, and nothing here requires one or
	 * the other.
	 */
	@ManyToOne
	private CoBrand cobrand;
	/**
	 * Percentage and rate are BigDecimal, so their values are stored exactly.
	 */
	private BigDecimal percentage;
	private BigDecimal rate;
	/**
	 * Many settings can share one unit.
	 */
	@ManyToOne
	private Unit unit;

	public Long getCashbackId() {
		return cashbackId;
	}

	public String getCashbackName() {
		return cashbackName;
	}

	public void setCashbackName(String cashbackName) {
		this.cashbackName = cashbackName;
	}

	public String getTransactionTypeCode() {
		return transactionTypeCode;
	}

	public void setTransactionTypeCode(String transactionTypeCode) {
		this.transactionTypeCode = transactionTypeCode;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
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

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public CoBrand getCobrand() {
		return cobrand;
	}

	public void setCobrand(CoBrand cobrand) {
		this.cobrand = cobrand;
	}

	public BigDecimal getPercentage() {
		return percentage;
	}

	public void setPercentage(BigDecimal percentage) {
		this.percentage = percentage;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}
}
