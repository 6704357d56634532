/*
 * Reads and keeps the transaction types. It offers an exact lookup by code, a paged search that
 * must match both a code pattern and a name pattern, and a full list in code order. Types are
 * created, updated and deleted by id through the entity manager.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.exception.BusinessException;

/**
 * The transaction types, searched by parts of their code and name.
 */
@Service("transactionTypeService")
public class TransactionTypeService extends CommonService {

	public TransactionType getTransactionTypeByTransactionTypeCode(String code) {
		return first(query("select t from TransactionType t where t.transTypeCode = :code", TransactionType.class, "code", code));
	}

	public List<TransactionType> getTransactionTypeByCodeName(String code, String name, int offset, int limit) throws BusinessException {
		// Both patterns must match, and each field is lower-cased first; ordering by code keeps
		// the pages in a fixed order.
		return page(query("select t from TransactionType t where lower(t.transTypeCode) like :code and lower(t.transTypeName) like :name order by t.transTypeCode",
				TransactionType.class, "code", like(code), "name", like(name)), offset, limit);
	}

	public List<TransactionType> getAllTransactionType() {
		// Not paged: every type is loaded at once.
		return query("select t from TransactionType t order by t.transTypeCode", TransactionType.class).getResultList();
	}

	public void saveTransactionType(TransactionType transactionType) {
		entityManager.persist(transactionType);
	}

	public void updateTransactionType(TransactionType transactionType) {
		entityManager.merge(transactionType);
	}

	public void removeTransactionType(Long transTypeId) {
		// The type is found by its id first because remove takes a managed entity; an unknown id
		// gives null from find.
		entityManager.remove(entityManager.find(TransactionType.class, transTypeId));
	}
}
