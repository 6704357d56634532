/*
 * Backs the edit page opened from the system parameter grid. doAfterCompose takes the
 * SystemParameter passed under the systemParameter argument and shows its code read-only and its
 * value editable. Saving writes the new value into that same object, updates it through the
 * service, records an activity for the logged-in admin and returns to the search page. Cancel
 * returns without saving.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.SystemParameter;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SystemParameterEditComposer extends CommonComposer {

    private static final long serialVersionUID = -7817093899289623787L;
    private Window winSystemParameterEdit;
    private static final Logger logger = Logger
	    .getLogger(SystemParameterEditComposer.class);

    private Textbox txtSysParamCode;
    private Textbox txtSysParamValue;

    private SystemParameterService systemParameterService;
    private SystemParameter systemParameter;

    private ActivityService activityService;
	private User admin;
    
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The admin is captured once at compose time, and its login id goes into the activity
		// record on save.
		admin = ContextHelper.getUser();
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		// The argument must be present, because the next line reads the object at once.
		systemParameter = (SystemParameter) arg.get("systemParameter");
		txtSysParamCode.setValue(systemParameter.getSystemParameterCode());
		// Only the value can be edited; the code stays as loaded.
		txtSysParamCode.setReadonly(true);
		txtSysParamValue.setValue(systemParameter.getSystemParameterValue());
	}

    public void onClick$btnSave() throws Exception {
    		try {
	    		// isEmpty does not trim, so a value made only of spaces passes this check and is
	    		// saved.
	    		if (txtSysParamValue.getValue().isEmpty()) {
	    			Messagebox.show(
	    					CommonFns
	    							.getLabel("va.admin.systemsettingmanagement.systemparameter.fill.value"),
	    					CommonFns.getLabel("va.common.error"), Messagebox.OK,
	    					"z-msgbox z-msgbox-exclamation");
	    		} else {
		    		// The value is set on the object taken from the arguments, so that object
		    		// holds the new value even if the update then throws.
		    		systemParameter.setSystemParameterValue(txtSysParamValue.getValue());
		    		systemParameterService.updateSystemParameter(systemParameter);
		    		// The activity is logged only after the update returns. A BusinessException
		    		// skips the log, the success message and the navigation, so the user stays on
		    		// this page.
		    		activityService.createActivity(admin.getLoginId(), "Code : " +systemParameter.getSystemParameterCode(),"SYSTEM PARAMETER", "Admin editted "  +systemParameter.getSystemParameterCode(), "APPROVE", "SETTLED" , "");
		    		
		    		Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.systemparameter.edit"),
							CommonFns.getLabel("va.common.success"), Messagebox.OK,
		                    "z-msgbox z-msgbox-information");
		    		
		    		navigateTo("~./va/admin/systemsettingmanagement/systemParameter.zul", null, winSystemParameterEdit);
	    		}
    		}catch (BusinessException e) {
    			logger.error(e);
    			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
    		}
    }
    
    public void onClick$btnCancel() throws Exception{
    	// Leaves without calling the service, so the parameter keeps its stored value.
    	navigateTo("~./va/admin/systemsettingmanagement/systemParameter.zul", null, winSystemParameterEdit);
    }

}
