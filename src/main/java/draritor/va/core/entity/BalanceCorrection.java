/*
 * A JPA entity for a balance correction against an organization member's account. It carries the
 * amount and currency, the current step and who took it, the status, type, action and remarks, and
 * creation and update stamps. The entity sets none of the dates or user ids itself, so callers set
 * them through the setters. The currency, step and stamp fields have no getters here.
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
 * A request to correct or top up the balance of a member's VA account, approved step by step.
 */
@Entity
public class BalanceCorrection {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long balanceCorrectionId;
	/**
	 * Step and stepBy are free strings, and this class does not check them against any list.
	 */
	private String step;
	private String stepBy;
	private Date createdDate;
	private Date lastUpdateDate;
	/**
	 * The creator and updater are stored as user ids, not relations.
	 */
	private Long createdBy;
	private Long lastUpdateBy;
	/**
	 * Many corrections can point to the same member.
	 */
	@ManyToOne
	private OrganizationMember organizationMember;
	/**
	 * The account is kept as text next to the member link.
	 */
	private String account;
	/**
	 * BigDecimal keeps the amount exact, with no binary rounding, and the currency is stored apart
	 * from it.
	 */
	private BigDecimal amount;
	private String currency;
	private String status;
	private String type;
	private String action;
	private String remarks;

	public Long getBalanceCorrectionId() {
		return balanceCorrectionId;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public void setStepBy(String stepBy) {
		this.stepBy = stepBy;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public void setLastUpdateBy(Long lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public OrganizationMember getOrganizationMember() {
		return organizationMember;
	}

	public void setOrganizationMember(OrganizationMember organizationMember) {
		this.organizationMember = organizationMember;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
