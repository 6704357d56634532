package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A bank an organization works with; one of them is its main bank.
 */
@Entity
public class OrganizationBank {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long organizationBankId;
	@ManyToOne
	private Organization organization;
	private String bin;
	private boolean mainBank;

	public String getBin() {
		return bin;
	}
}
