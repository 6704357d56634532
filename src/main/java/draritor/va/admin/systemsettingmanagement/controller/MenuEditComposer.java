/*
 * Backs a form that edits an existing Menu, passed in the composer arguments under "menu". Compose
 * copies its code, name and URL into the textboxes. It lists every other menu as a possible parent
 * and preselects the current parent and function, matching codes without regard to case. Save runs
 * the same checks as the add form, but a matching code is allowed when it belongs to this same
 * menu. It then updates the passed Menu in place, stores it through nativeSave and records an
 * activity under the code the menu had before the edit.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.Menu;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionService;
import draritor.va.core.service.MenuService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class MenuEditComposer extends CommonComposer {
	
	private static final long serialVersionUID = -1991291586446430364L;
	
	private static final Logger logger = Logger.getLogger(MenuEditComposer.class);
	
	private Window winMenuEdit;
	
	private Textbox txtMenuCode;
	
	private Textbox txtMenuName;
	
	private Textbox txtUrl;
	
	private Listbox lbMenuParent;
	
	private Listbox lbFunction;
	
	/**
	 * Object from the arguments, which save changes in place. Its setters run before nativeSave,
	 * so it holds the form values even when the save reports failure.
	 */
	private Menu menu;

	private MenuService menuService;
	
	private FunctionService functionService;
	
	private ActivityService activityService;
	
	private User admin;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The menu argument is required: without it, the next call on menu throws
		// NullPointerException and the compose fails.
		menu = (Menu) arg.get("menu");
		admin = ContextHelper.getUser();
		
		menuService = (MenuService) SpringUtil.getBean("menuService");
		functionService = (FunctionService) SpringUtil.getBean("functionService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		txtMenuCode.setValue(menu.getMenuCode());
		txtMenuName.setValue(menu.getMenuName());
		txtUrl.setValue(menu.getUrl());
		
		List<Menu> menus = menuService.getAllMenus();
		
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbMenuParent);
		// Stays selected unless a later item matches the current parent, so a menu with no parent
		// opens with "please select" chosen.
		pleaseSelect.setSelected(true);
		
		for (Menu item : menus) {
			// Leaves out the menu being edited, matched by code without regard to case, so it
			// cannot be chosen as its own parent.
			if (!menu.getMenuCode().equalsIgnoreCase(item.getMenuCode())) {
				Listitem listitem = new Listitem();
				listitem.setValue(item);
				listitem.setLabel(item.getMenuName());
				listitem.setParent(lbMenuParent);
				
				// Selects the current parent by comparing codes without regard to case, not by
				// object identity.
				if (menu.getMenuParent() != null && menu.getMenuParent().getMenuCode().equalsIgnoreCase(item.getMenuCode())) {
					listitem.setSelected(true);
				}
			}
		}
		
		List<Function> functions = functionService.searchFunction(null, null, null, 0, -1);
		
		Listitem pleaseSelectFunction = new Listitem();
		pleaseSelectFunction.setValue(null);
		pleaseSelectFunction.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectFunction.setParent(lbFunction);
		pleaseSelectFunction.setSelected(true);
		
		for (Function function : functions) {
			Listitem listitem = new Listitem();
			listitem.setValue(function);
			listitem.setLabel(function.getName());
			listitem.setParent(lbFunction);
			
			// Preselects the menu's current function the same way, by function code without regard
			// to case.
			if (menu.getFunction() != null && menu.getFunction().getFunctionCode().equalsIgnoreCase(function.getFunctionCode())) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown, exactly as in the add form.
	 */
	public void onClick$btnSave() {
		try {
			if(ValidatorUtil.isEmpty(txtMenuCode.getValue().trim())){
				Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.required.code"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else if (ValidatorUtil.isEmpty(txtMenuName.getValue().trim())){
				Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.required.name"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else if (ValidatorUtil.isEmpty(txtUrl.getValue().trim())){
				Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.required.url"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else if (lbFunction.getSelectedItem().getValue() == null){
				Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.required.function"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else {
				Menu tempMenu = menuService.getMenuByMenuCode(txtMenuCode.getValue().trim());
				// A match on this menu's own id is not a clash. Example: editing menu id 5 with
				// its code unchanged finds id 5 and passes, while typing a code owned by id 7 is
				// rejected.
				if (tempMenu != null && !tempMenu.getMenuId().equals(menu.getMenuId())) {
					Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.existed.code"), 
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
				} else {
					Menu menuParent = lbMenuParent.getSelectedItem().getValue();
					Function function = lbFunction.getSelectedItem().getValue();
					// Taken before the setters overwrite it, so the activity entry names the code
					// the menu had before the edit.
					String oldMenu = menu.getMenuCode();
					menu.setMenuCode(txtMenuCode.getValue().trim());
					menu.setMenuName(txtMenuName.getValue());
					menu.setUrl(txtUrl.getValue());
					menu.setMenuParent(menuParent);
					menu.setFunction(function);
					
					// A false result becomes an exception, so no activity entry or success message
					// follows; the generic catch reports the failure.
					if (!menuService.nativeSave(menu)) {
						logger.error("failed save menu");
						throw new Exception();
					}
					
					activityService.createActivity(admin.getLoginId(), "Code : "+oldMenu, "MENU MANAGEMENT", 
							"Admin editted " +oldMenu, "APPROVE", "SETTLED", "");
					
					Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.save.menu"), 
							CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
					navigateTo("~./va/admin/systemsettingmanagement/menuSearch.zul", null, winMenuEdit);
				}
			}
		} catch(BusinessException e){
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		} catch(Exception e){
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/menuSearch.zul", null, winMenuEdit);
	}
}
