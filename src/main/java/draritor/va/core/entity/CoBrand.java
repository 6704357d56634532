/*
 * A JPA entity for a co-brand with a database-generated id and a name, both read-only through this
 * class.
 */
package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A co-brand partner.
 */
@Entity
public class CoBrand {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long cobrandId;
	private String name;

	public Long getCobrandId() {
		return cobrandId;
	}

	public String getName() {
		return name;
	}
}
