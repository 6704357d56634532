/*
 * Lists menus, finds one by code, stores, searches by name fragment and deletes them.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.role.Menu;
import draritor.va.core.service.exception.BusinessException;

/**
 * The menus, searched by part of their name.
 */
@Service("menuService")
public class MenuService extends CommonService {

	public List<Menu> getAllMenus() {
		return query("select m from Menu m order by m.menuName", Menu.class).getResultList();
	}

	public Menu getMenuByMenuCode(String menuCode) {
		return first(query("select m from Menu m where m.menuCode = :code", Menu.class, "code", menuCode));
	}

	/** Inserts a new menu or updates a stored one; true when done. */
	public boolean nativeSave(Menu menu) {
		// Store inserts when the menu has no key and merges otherwise.
		store(menu);
		// Always true; a failure surfaces as an exception from store rather than as false.
		return true;
	}

	public List<Menu> searchMenu(String menuName, int offset, int limit) throws BusinessException {
		// Filters by name but orders by code.
		return page(query("select m from Menu m where lower(m.menuName) like :name order by m.menuCode", Menu.class, "name", like(menuName)), offset, limit);
	}

	public void deleteMenu(Long menuId) {
		entityManager.remove(entityManager.find(Menu.class, menuId));
	}
}
