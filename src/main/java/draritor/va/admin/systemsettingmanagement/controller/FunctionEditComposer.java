/*
 * Edits the name of an existing function passed in under the "function" argument. doAfterCompose
 * fills both text boxes from that function and makes the code read-only. onClick$btnSave checks
 * the name, sets it on the same Function object, and updates it through the service. It then
 * records an activity entry for the current user and returns to the function search page. Cancel
 * returns to that page without calling the service.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.Function;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FunctionEditComposer extends CommonComposer{

	private static final long 	serialVersionUID 	= -7817093899289623787L;

	private Window winFunctionEdit;
	
	private static final Logger logger = Logger.getLogger(FunctionEditComposer.class);
	
	private Textbox txtFunctionCode;
	private Textbox txtFunctionName;	
	
	private FunctionService functionService;
	private Function function;
	private ActivityService activityService;
	private User admin;
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		
		admin = ContextHelper.getUser();
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		functionService 	= (FunctionService) SpringUtil.getBean("functionService");
		
		// The argument must be a non-null Function, since its code and name are read right away.
		function = (Function) arg.get("function");
		
		// the code identifies the function and cannot be changed
		txtFunctionCode.setValue(function.getFunctionCode());
		txtFunctionCode.setReadonly(true);
		txtFunctionName.setValue(function.getName());
	}
	
	public void onClick$btnSave() throws Exception {
		
		try {
			
			// Only the name is checked, and a whitespace-only name counts as empty. There is no
			// duplicate check because the code cannot change here.
			if (txtFunctionName.getValue().trim().isEmpty()) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.fill.name"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}
			
			else if (ValidatorUtil.isSpecialCharacterIncludedCustom(txtFunctionName.getValue().trim(),
					true, true, false)) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.fill.special.character.name"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}
			
			else {
				// The name is set on the object received through the arguments, untrimmed.
				// Validation failures return before this, so they leave the object unchanged.
				function.setName(txtFunctionName.getValue());
				
				functionService.updateFunction(function);
				
				// The activity entry is written after the update. A BusinessException from it
				// shows the failure message even though the update has already been made.
				activityService.createActivity(admin.getLoginId(), "Code : "+function.getFunctionCode()
						, "FUNCTION"
						, "Admin editted "+ function.getFunctionCode()
						, "APPROVE"
						, "SETTLED","");
				
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.edit"), 
						CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
				
				navigateTo("~./va/admin/systemsettingmanagement/functionSearch.zul", null, winFunctionEdit);
			}
			
		} catch (BusinessException e) {
			// A BusinessException is logged and reported, and the form stays open.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	/**
	 * Leaves without saving. The Function object is unchanged, since setName only runs on a save
	 * that passes validation.
	 */
	public void onClick$btnCancel() throws Exception {
		navigateTo("~./va/admin/systemsettingmanagement/functionSearch.zul", null, winFunctionEdit);
	}
	
}
