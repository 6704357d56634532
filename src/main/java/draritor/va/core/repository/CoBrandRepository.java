package draritor.va.core.repository;

import org.springframework.data.repository.CrudRepository;

import draritor.va.core.entity.CoBrand;

/**
 * The co-brands, as Spring Data keeps them; its findAll returns a List.
 */
public interface CoBrandRepository extends CrudRepository<CoBrand, Long> {
}
