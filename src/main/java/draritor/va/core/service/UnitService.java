/*
 * Finds one unit by an exact, case-sensitive match on its name.
 */
package draritor.va.core.service;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Unit;

/**
 * The units, such as merchants.
 */
@Service("unitService")
public class UnitService extends CommonService {

	public Unit findOneByName(String name) {
		return first(query("select u from Unit u where u.name = :name", Unit.class, "name", name));
	}
}
