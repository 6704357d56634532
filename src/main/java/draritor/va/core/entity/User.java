/*
 * An admin user mapped to the table "users", with login, password, status, type, an effective date
 * range, MFA and lock flags and a retry counter. Many-to-one links tie the user to an
 * organization, a sub-organization, a unit, a role (FunctionGroup) and a cobrand. It holds data
 * only.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import draritor.va.core.entity.role.FunctionGroup;

/**
 * An admin user of the console.
 */
@Entity
@Table(name = "users")
public class User {

	/**
	 * Generated on insert and read-only here.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long userId;
	private String loginId;
	private String name;
	private String type;
	/**
	 * Each link is a nullable foreign key, so the user may belong to some scopes and not others.
	 */
	@ManyToOne
	private Organization organization;
	@ManyToOne
	private SubOrganization subOrg;
	@ManyToOne
	private Unit unit;
	@ManyToOne
	private FunctionGroup functionGroup;
	/**
	 * Readable only; the class has no setter for the cobrand.
	 */
	@ManyToOne
	private CoBrand coBrand;
	/**
	 * Write-only from this class.
	 */
	private String securityId;
	/**
	 * Stored exactly as given to the setter; this class does no hashing.
	 */
	private String password;
	private String status;
	private String description;
	private String email;
	/**
	 * The effective range has no ordering check and either end may be null.
	 */
	private Date effectiveDateFrom;
	private Date effectiveDateTo;
	/**
	 * A new user starts with false for both flags, but the setters accept null, so callers reading
	 * them should allow for it.
	 */
	private Boolean enableMfaOtp = Boolean.FALSE;
	private Boolean locked = Boolean.FALSE;
	/**
	 * Null until it is set, unlike the two flags above.
	 */
	private Integer retryCounter;

	public Long getUserId() {
		return userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public SubOrganization getSubOrg() {
		return subOrg;
	}

	public void setSubOrg(SubOrganization subOrg) {
		this.subOrg = subOrg;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public FunctionGroup getFunctionGroup() {
		return functionGroup;
	}

	public void setFunctionGroup(FunctionGroup functionGroup) {
		this.functionGroup = functionGroup;
	}

	public CoBrand getCoBrand() {
		return coBrand;
	}

	public void setSecurityId(String securityId) {
		this.securityId = securityId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public Boolean getEnableMfaOtp() {
		return enableMfaOtp;
	}

	public void setEnableMfaOtp(Boolean enableMfaOtp) {
		this.enableMfaOtp = enableMfaOtp;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public void setRetryCounter(Integer retryCounter) {
		this.retryCounter = retryCounter;
	}
}
