/*
 * Maps one menu entry to a database row through JPA, with its code, name and URL, a link to a
 * parent entry and a link to the function it opens; every field but the key has a getter and a
 * setter.
 */
package draritor.va.core.entity.role;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A menu entry, optionally under a parent menu, that opens a function's page.
 */
@Entity
public class Menu {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long menuId;
	private String menuCode;
	private String menuName;
	private String url;
	/**
	 * Many entries may point at the same parent, so entries nest by following this link upward.
	 */
	@ManyToOne
	private Menu menuParent;
	@ManyToOne
	private Function function;

	public Long getMenuId() {
		return menuId;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Menu getMenuParent() {
		return menuParent;
	}

	public void setMenuParent(Menu menuParent) {
		this.menuParent = menuParent;
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}
}
