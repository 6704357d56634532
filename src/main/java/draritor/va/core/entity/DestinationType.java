/*
 * A JPA entity for a destination type code and name. The class has no setters, so its values come
 * only from what JPA loads.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A kind of destination a refund goes to.
 */
@Entity
public class DestinationType {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long destinationTypeId;
	private String destinationTypeCode;
	private String destinationTypeName;

	public String getDestinationTypeCode() {
		return destinationTypeCode;
	}

	public String getDestinationTypeName() {
		return destinationTypeName;
	}
}
