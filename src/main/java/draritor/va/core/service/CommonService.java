package draritor.va.core.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.transaction.annotation.Transactional;

/**
 * Database access shared by the services. Each public service method runs in its own
 * transaction; the entities it returns are detached and keep the relations they loaded.
 */
@Transactional
public abstract class CommonService {

	@PersistenceContext
	protected EntityManager entityManager;

	/** Inserts a new entity or updates a stored one. */
	protected void store(Object entity) {
		if (entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity) == null) {
			entityManager.persist(entity);
		} else {
			entityManager.merge(entity);
		}
	}

	/** Deletes a stored entity, which may have been loaded in another transaction. */
	protected void remove(Object entity) {
		entityManager.remove(entityManager.contains(entity) ? entity : entityManager.merge(entity));
	}

	/** The query with its named parameters, given as name, value pairs. */
	protected <T> TypedQuery<T> query(String jpql, Class<T> type, Object... parameters) {
		TypedQuery<T> query = entityManager.createQuery(jpql, type);
		for (int i = 0; i < parameters.length; i += 2) {
			query.setParameter((String) parameters[i], parameters[i + 1]);
		}
		return query;
	}

	/**
	 * The rows of the query from offset on, at most limit of them; a limit of -1 means all rows.
	 */
	protected <T> List<T> page(TypedQuery<T> query, int offset, int limit) {
		query.setFirstResult(offset);
		if (limit != -1) {
			query.setMaxResults(limit);
		}
		return query.getResultList();
	}

	/** The first row of the query, or null when there is none. */
	protected <T> T first(TypedQuery<T> query) {
		List<T> list = page(query, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A pattern for "like" that matches the text anywhere, ignoring case; null matches all. */
	protected static String like(String text) {
		return "%" + (text == null ? "" : text.toLowerCase()) + "%";
	}
}
