/*
 * A transaction type with a generated id, a code, a name and a description. Other entities refer
 * to it either by relation or by the code string alone.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A type of transaction.
 */
@Entity
public class TransactionType {

	/**
	 * The database assigns this id on insert, and it has no setter.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long transTypeId;
	/**
	 * Entities that store transTypeCode or transactionTypeCode match against this value, with no
	 * foreign key.
	 */
	private String transTypeCode;
	private String transTypeName;
	private String transTypeDesc;

	public Long getTransTypeId() {
		return transTypeId;
	}

	public String getTransTypeCode() {
		return transTypeCode;
	}

	public void setTransTypeCode(String transTypeCode) {
		this.transTypeCode = transTypeCode;
	}

	public String getTransTypeName() {
		return transTypeName;
	}

	public void setTransTypeName(String transTypeName) {
		this.transTypeName = transTypeName;
	}

	public String getTransTypeDesc() {
		return transTypeDesc;
	}

	public void setTransTypeDesc(String transTypeDesc) {
		this.transTypeDesc = transTypeDesc;
	}
}
