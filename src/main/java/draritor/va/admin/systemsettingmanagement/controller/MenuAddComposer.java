/*
 * Backs a form that creates a menu entry. Compose fills the parent listbox with a null "please
 * select" item plus every menu. It fills the function listbox with a null item plus every function
 * that searchFunction returns for null criteria, offset 0 and limit -1. Save checks the required
 * fields, rejects a code that is already taken, builds a Menu from the form, stores it through
 * nativeSave, records an activity under the current admin and returns to the menu search page.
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

public class MenuAddComposer extends CommonComposer {
	
	private static final long serialVersionUID = -1991291586446430364L;
	
	private static final Logger logger = Logger.getLogger(MenuAddComposer.class);
	
	private Window winMenuAdd;
	
	private Textbox txtMenuCode;
	
	private Textbox txtMenuName;
	
	private Textbox txtUrl;
	
	/**
	 * Optional: if the null item is still selected, the menu is saved with no parent.
	 */
	private Listbox lbMenuParent;
	
	/**
	 * Required: save rejects the null item.
	 */
	private Listbox lbFunction;

	private MenuService menuService;
	
	private FunctionService functionService;
	
	private ActivityService activityService;
	
	/**
	 * User captured at compose, whose login id is written into the activity entry.
	 */
	private User admin;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		admin = ContextHelper.getUser();
		menuService = (MenuService) SpringUtil.getBean("menuService");
		functionService = (FunctionService) SpringUtil.getBean("functionService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		// Every existing menu is offered as a parent, since a new menu cannot appear in this list
		// yet.
		List<Menu> menus = menuService.getAllMenus();
		
		Listitem pleaseSelectMenu = new Listitem();
		pleaseSelectMenu.setValue(null);
		pleaseSelectMenu.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectMenu.setParent(lbMenuParent);
		pleaseSelectMenu.setSelected(true);
		
		for (Menu item : menus) {
			Listitem listitem = new Listitem();
			listitem.setValue(item);
			listitem.setLabel(item.getMenuName());
			listitem.setParent(lbMenuParent);
		}
		
		List<Function> functions = functionService.searchFunction(null, null, null, 0, -1);
		
		Listitem pleaseSelectFunction = new Listitem();
		pleaseSelectFunction.setValue(null);
		pleaseSelectFunction.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectFunction.setParent(lbFunction);
		pleaseSelectFunction.setSelected(true);
		
		// Each item holds the Function object itself, so save reads it back straight from the
		// selection.
		for (Function function : functions) {
			Listitem listitem = new Listitem();
			listitem.setValue(function);
			listitem.setLabel(function.getName());
			listitem.setParent(lbFunction);
		}
	}
	
	public void onClick$btnSave() {
		try {
			// Checks run in order and only the first failure is shown. Trimming makes
			// whitespace-only input count as empty; of the values saved, only the code is trimmed.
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
				// The code must not belong to any existing menu. The lookup uses the trimmed
				// text.
				Menu tempMenu = menuService.getMenuByMenuCode(txtMenuCode.getValue().trim());
				if (tempMenu != null) {
					Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.existed.code"), 
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
				} else {
					Menu menu = new Menu();
					// Null when "please select" is chosen. That null is stored as the parent.
					Menu menuParent = lbMenuParent.getSelectedItem().getValue();
					Function function = lbFunction.getSelectedItem().getValue();
					menu.setMenuCode(txtMenuCode.getValue().trim());
					menu.setMenuName(txtMenuName.getValue());
					menu.setUrl(txtUrl.getValue());
					menu.setMenuParent(menuParent);
					menu.setFunction(function);
					
					// A false result is turned into an exception, so no activity entry or success
					// message follows. The generic catch below prints it and reports the failure.
					boolean updateStatus = menuService.nativeSave(menu);
					if (!updateStatus) {
						logger.error("failed save menu");
						throw new Exception();
					}
					// Written only after nativeSave returns true, and it names the trimmed code.
					activityService.createActivity(admin.getLoginId(), "Code : "+menu.getMenuCode(), "MENU MANAGEMENT", 
							"Admin add " +menu.getMenuCode(), "APPROVE", "SETTLED", "");
					
					Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.save.menu"),
							CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
					navigateTo("~./va/admin/systemsettingmanagement/menuSearch.zul", null, winMenuAdd);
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
	
	/**
	 * Leaves without saving; the form input is dropped.
	 */
	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/menuSearch.zul", null, winMenuAdd);
	}
}
