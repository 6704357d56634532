/*
 * Reads all refund destination types in one unpaged list.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.DestinationType;

/**
 * The kinds of destination a refund goes to.
 */
@Service("destinationTypeService")
public class DestinationTypeService extends CommonService {

	public List<DestinationType> getAllDestinationType() {
		// Sorted by code, so lists built from it keep a fixed order.
		return query("select d from DestinationType d order by d.destinationTypeCode", DestinationType.class).getResultList();
	}
}
