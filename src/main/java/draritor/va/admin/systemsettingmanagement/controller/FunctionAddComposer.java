/*
 * Handles the form that creates a function record from a code and a name. doAfterCompose gets the
 * logged-in user and the function and activity services. onClick$btnSave checks the text boxes in
 * a fixed order and stops at the first failure, showing an error message and staying on the page.
 * Only when every check passes does it save the Function, record an activity entry for the user,
 * confirm, and return to the function search page. Cancel returns to that page without saving.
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

public class FunctionAddComposer extends CommonComposer {

	private static final long 	serialVersionUID 	= -7817093899289623787L;

	private Window winFunctionAdd;
	
	private static final Logger logger = Logger.getLogger(FunctionAddComposer.class);
	
	private Textbox txtFunctionCode;
	private Textbox txtFunctionName;	
	
	private FunctionService functionService;
	private Function function;
	private ActivityService activityService;
	private User admin;
	
	/**
	 * A new empty Function is created for each composer instance and is filled only when a save
	 * passes validation.
	 */
	public FunctionAddComposer() {
		this.function = new Function();
	}

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		
		// The user is read once at compose time; its login id is credited in the activity entry on
		// save.
		admin = ContextHelper.getUser();
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		functionService 	= (FunctionService) SpringUtil.getBean("functionService");

	}
	
	public void onClick$btnSave() throws Exception {
		
		try {
			
			// The checks run on trimmed values, so whitespace-only input counts as empty. The
			// order is empty code, empty name, special characters in code, special characters in
			// name, then duplicate code.
			if (txtFunctionCode.getValue().trim().isEmpty()) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.fill.code"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}
			
			else if (txtFunctionName.getValue().trim().isEmpty()) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.fill.name"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}
			
			else if (ValidatorUtil.isSpecialCharacterIncludedCustom(txtFunctionCode.getValue().trim(),
					false, false, true)) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.fill.special.character.code"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}
			
			else if (ValidatorUtil.isSpecialCharacterIncludedCustom(txtFunctionName.getValue().trim(),
					true, true, false)) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.fill.special.character.name"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}
			
			else if (functionService.getCountFunction(txtFunctionCode.getValue().trim(), null, null) > 0) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.exists.code"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}
			
			else {
				
		
				// The code is stored trimmed, while the name is stored as typed, including any
				// surrounding spaces.
				function.setFunctionCode(txtFunctionCode.getValue().trim());
				function.setName(txtFunctionName.getValue());
				
				// The save happens before the activity entry. If createActivity throws a
				// BusinessException, the function is already saved but the failure message is
				// shown.
				functionService.saveFunction(function);
				
				activityService.createActivity(admin.getLoginId(), "Code : "+function.getFunctionCode()
						, "SYSTEM PARAMETER"
						, "Admin Add "+ function.getFunctionCode()
						, "APPROVE"
						, "SETTLED","");
				
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.add"), 
						CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
				
				// The form navigates away only after a successful save and confirmation.
				navigateTo("~./va/admin/systemsettingmanagement/functionSearch.zul", null, winFunctionAdd);
			}
		
		} catch (BusinessException e) {
			// A BusinessException is logged and reported, and the page stays open.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel() throws Exception {
		navigateTo("~./va/admin/systemsettingmanagement/functionSearch.zul", null, winFunctionAdd);
	}
}
