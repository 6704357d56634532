/*
 * A fee rule for one transaction type, kept as a JPA entity with plain get and set accessors and
 * no logic of its own. Each field maps to a column of its own, and the organization, cobrand and
 * bank are held as bare ids rather than as entity links. The class stores both a percentage pair
 * and a rate pair and never works out a fee from them.
 */
package draritor.va.core.entity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A fee an organization charges on a transaction type.
 */
@Entity
public class FeeRule {

	/**
	 * The database assigns this id on insert under the IDENTITY strategy, so a new rule has a null
	 * id until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long feeRuleId;
	/**
	 * Kept as a code string, not as a link to a TransactionType entity, so no foreign key ties the
	 * two together.
	 */
	private String transTypeCode;
	private String feeName;
	private String feeRuleCode;
	private String currency;
	private String status;
	private String feeDescription;
	/**
	 * A primitive int, so a rule loaded from a null column or built without a call to the setter
	 * holds 0.
	 */
	private int chargeTo;
	/**
	 * Stored as free text and not checked here against the percentage or rate fields.
	 */
	private String valueType;
	/**
	 * Percentage and its maximum are a pair, as are rate and its maximum; nothing here requires
	 * either value to be under its maximum.
	 */
	private BigDecimal percentage;
	private BigDecimal maxPercentage;
	private BigDecimal rate;
	private BigDecimal maxRate;
	/**
	 * The organization, cobrand and bank are raw ids, so loading a rule fetches none of those
	 * rows.
	 */
	private Long organizationId;
	private Long cobrandId;
	private Long bankId;

	/**
	 * Read-only, because only the persistence provider sets this id.
	 */
	public Long getFeeRuleId() {
		return feeRuleId;
	}

	public String getTransTypeCode() {
		return transTypeCode;
	}

	public void setTransTypeCode(String transTypeCode) {
		this.transTypeCode = transTypeCode;
	}

	public String getFeeName() {
		return feeName;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public String getFeeRuleCode() {
		return feeRuleCode;
	}

	public void setFeeRuleCode(String feeRuleCode) {
		this.feeRuleCode = feeRuleCode;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFeeDescription() {
		return feeDescription;
	}

	public void setFeeDescription(String feeDescription) {
		this.feeDescription = feeDescription;
	}

	public int getChargeTo() {
		return chargeTo;
	}

	public void setChargeTo(int chargeTo) {
		this.chargeTo = chargeTo;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public BigDecimal getPercentage() {
		return percentage;
	}

	public void setPercentage(BigDecimal percentage) {
		this.percentage = percentage;
	}

	public BigDecimal getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(BigDecimal maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getMaxRate() {
		return maxRate;
	}

	public void setMaxRate(BigDecimal maxRate) {
		this.maxRate = maxRate;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	/**
	 * The cobrand id can be written but the class offers no getter to read it back.
	 */
	public void setCobrandId(Long cobrandId) {
		this.cobrandId = cobrandId;
	}

	public Long getBankId() {
		return bankId;
	}

	public void setBankId(Long bankId) {
		this.bankId = bankId;
	}
}
