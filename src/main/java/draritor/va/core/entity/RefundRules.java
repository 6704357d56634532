/*
 * A refund routing rule for one organization and one transaction type: a destination type plus a
 * VA destination, linked many-to-one to the Organization. It holds data only.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Where refunds of an organization's transactions of one type go.
 */
@Entity
public class RefundRules {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long refundRulesId;
	/**
	 * Free text with no check against an allowed set of values here.
	 */
	private String destinationType;
	/**
	 * A VA number kept as a String, not a link to any account entity.
	 */
	private String vaDestination;
	@ManyToOne
	private Organization organization;
	/**
	 * A plain code string rather than a TransactionType relation, so a mismatch with that table is
	 * not caught by a foreign key.
	 */
	private String transactionTypeCode;

	public Long getRefundRulesId() {
		return refundRulesId;
	}

	public String getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(String destinationType) {
		this.destinationType = destinationType;
	}

	public String getVaDestination() {
		return vaDestination;
	}

	public void setVaDestination(String vaDestination) {
		this.vaDestination = vaDestination;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public String getTransactionTypeCode() {
		return transactionTypeCode;
	}

	public void setTransactionTypeCode(String transactionTypeCode) {
		this.transactionTypeCode = transactionTypeCode;
	}
}
