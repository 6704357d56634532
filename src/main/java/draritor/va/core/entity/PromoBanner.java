/*
 * A promotion or news banner with a title, category, on/off status, text of up to 4000 characters,
 * its creator and creation time, and an image stored as a large binary.
 */
package draritor.va.core.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * A promotion or news banner.
 */
@Entity
public class PromoBanner {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long promoBannerId;
	private String title;
	private String category;
	/**
	 * A primitive boolean, so it defaults to false; its getter is named getStatus, not isStatus.
	 */
	private boolean status;
	/**
	 * Caps the column at 4000 characters, so longer text fails or is cut off, depending on the
	 * database.
	 */
	@Column(length = 4000)
	private String contents;
	/**
	 * The creator is a raw user id, not a relation.
	 */
	private Long createdBy;
	private Date createdDate;
	/**
	 * Mapped as a large object so the image bytes fit in one column.
	 */
	@Lob
	private byte[] photoBanner;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Returns the entity's own array, so writing into it changes the stored image on the next
	 * flush.
	 */
	public byte[] getPhotoBanner() {
		return photoBanner;
	}

	public void setPhotoBanner(byte[] photoBanner) {
		this.photoBanner = photoBanner;
	}
}
