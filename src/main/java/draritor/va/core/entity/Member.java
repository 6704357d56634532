package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A member, the holder of a VA account; the login id is the VA number.
 */
@Entity
public class Member {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long memberId;
	private String name;
	private String loginId;
	private String mobileNumber;

	public String getName() {
		return name;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}
}
