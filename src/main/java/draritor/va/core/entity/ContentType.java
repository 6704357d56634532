package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A type of e-mail or SMS content; authType tells which of the two.
 */
@Entity
public class ContentType {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long contentTypeId;
	private String authType;
	private String authCode;
	private String description;

	public String getAuthCode() {
		return authCode;
	}

	public String getDescription() {
		return description;
	}
}
