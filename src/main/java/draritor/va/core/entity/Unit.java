package draritor.va.core.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A unit, such as a merchant; type tells which kind.
 */
@Entity
public class Unit {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long unitId;
	private String type;
	private String name;

	public Long getUnitId() {
		return unitId;
	}

	public String getName() {
		return name;
	}
}
