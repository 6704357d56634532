/*
 * Backs a page for adding a system parameter from a code and a value. Compose gets the logged-in
 * user and two Spring service beans. The save handler rejects an empty code and then an empty
 * value; otherwise it saves the parameter, records an activity entry under that user's login id,
 * shows a confirmation and returns to the system parameter page. Cancel returns without saving.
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

public class SystemParameterAddComposer extends CommonComposer {
	private static final long serialVersionUID = -7817093899289623787L;
	private Window winSystemParameterAdd;
	private static final Logger logger = Logger.getLogger(SystemParameterAddComposer.class);
	private Textbox txtSysParamCode;
	private Textbox txtSysParamValue;
	private SystemParameterService systemParameterService;
	/**
	 * Created once per composer and reused, so a save retried after a failure fills in and submits
	 * the same instance again.
	 */
	private SystemParameter systemParameter = new SystemParameter();
	private ActivityService activityService;
	private User admin;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Save later needs this user's login id for the activity record, so a user must be present
		// in the context by this point.
		admin = ContextHelper.getUser();
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
	}

	public void onClick$btnSave() throws Exception {
		// Only a BusinessException is caught below; any other exception propagates out of the
		// handler.
		try {
			// Only an exactly empty string is rejected: a code or value made of spaces passes, and
			// neither is trimmed before saving.
			if (txtSysParamCode.getValue().isEmpty()) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.systemparameter.fill.code"),
						CommonFns.getLabel("va.common.error"),
						Messagebox.OK, Messagebox.EXCLAMATION);
			} else if (txtSysParamValue.getValue().isEmpty()) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.systemparameter.fill.value"),
						CommonFns.getLabel("va.common.error"),
						Messagebox.OK, Messagebox.EXCLAMATION);
			} else {
				systemParameter.setSystemParameterCode(txtSysParamCode.getValue());
				systemParameter.setSystemParameterValue(txtSysParamValue.getValue());
				systemParameterService.saveSystemParameter(systemParameter);
				// The activity entry is written only after the parameter save returns, so a save
				// that throws leaves no activity record.
				activityService.createActivity(admin.getLoginId(), "Code : "
						+ systemParameter.getSystemParameterCode(),
						"SYSTEM PARAMETER", "Admin Add " + systemParameter.getSystemParameterCode(),
						"APPROVE",
						"SETTLED", "");
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.systemparameter.add"),
						CommonFns.getLabel("va.common.success"),
						Messagebox.OK, Messagebox.INFORMATION);
				navigateTo("~./va/admin/systemsettingmanagement/systemParameter.zul", null, winSystemParameterAdd);

			}
		} catch (BusinessException e) {
			// A BusinessException from either call is logged and a failure message is shown;
			// the page stays open.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}

	public void onClick$btnCancel() throws Exception {
		navigateTo("~./va/admin/systemsettingmanagement/systemParameter.zul", null,
				winSystemParameterAdd);
	}
}
