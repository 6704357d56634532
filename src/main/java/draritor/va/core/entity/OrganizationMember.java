/*
 * A member's account at one organization, joining a Member to an Organization and holding the
 * current balance along with the time it last changed.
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
 * A member's VA account at an organization, with its balance.
 */
@Entity
public class OrganizationMember {

	/**
	 * Generated on insert, and read-only here.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationMemberId;
	/**
	 * Both links are many-to-one and have no setters, so they are fixed when the row is loaded.
	 */
	@ManyToOne
	private Member member;
	@ManyToOne
	private Organization organization;
	/**
	 * A BigDecimal, so the balance keeps exact decimal places instead of floating-point rounding.
	 */
	private BigDecimal balanceSummary;
	/**
	 * Can only be written; callers set it next to the balance when they change it.
	 */
	private Date lastUpdateDate;

	public Long getOrganizationMemberId() {
		return organizationMemberId;
	}

	public Member getMember() {
		return member;
	}

	public Organization getOrganization() {
		return organization;
	}

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}

	public void setBalanceSummary(BigDecimal balanceSummary) {
		this.balanceSummary = balanceSummary;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
