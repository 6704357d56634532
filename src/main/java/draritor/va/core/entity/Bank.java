/*
 * A JPA entity for a bank. It holds the bank's short and full names, a color code, URLs of its
 * logo and card background image, a status, and creation and update stamps. The id comes from the
 * database identity column, so getBankId returns null until the entity is saved. The stamps have
 * setters only.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A bank, with its logo and card image.
 */
@Entity
public class Bank {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long bankId;
	private String bankName;
	private String bankFullName;
	/**
	 * The color code is free text, and this class does not check its format.
	 */
	private String colorcode;
	/**
	 * The logo and card background are stored as URLs, not as image data.
	 */
	private String urlLogo;
	private String urlBackgroundCard;
	private String status;
	/**
	 * The creator and updater are stored as user ids, not relations.
	 */
	private Long createdBy;
	private Date createdDate;
	private Long lastUpdateBy;
	private Date lastUpdateDate;

	public Long getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankFullName() {
		return bankFullName;
	}

	public void setBankFullName(String bankFullName) {
		this.bankFullName = bankFullName;
	}

	public String getColorcode() {
		return colorcode;
	}

	public void setColorcode(String colorcode) {
		this.colorcode = colorcode;
	}

	public String getUrlLogo() {
		return urlLogo;
	}

	public void setUrlLogo(String urlLogo) {
		this.urlLogo = urlLogo;
	}

	public String getUrlBackgroundCard() {
		return urlBackgroundCard;
	}

	public void setUrlBackgroundCard(String urlBackgroundCard) {
		this.urlBackgroundCard = urlBackgroundCard;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setLastUpdateBy(Long lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
