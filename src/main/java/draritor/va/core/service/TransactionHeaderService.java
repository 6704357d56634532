package draritor.va.core.service;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.TransactionHeader;

/**
 * The transactions, saved with their lines.
 */
@Service("transactionHeaderService")
public class TransactionHeaderService extends CommonService {

	public void save(TransactionHeader transactionHeader) {
		store(transactionHeader);
	}

	/** The transaction of a balance correction, whose id it keeps as its co bank id. */
	public TransactionHeader getTransactionHeaderByCoBankId(Long coBankId) {
		return first(query("select h from TransactionHeader h where h.coBankId = :coBankId", TransactionHeader.class, "coBankId", coBankId));
	}
}
