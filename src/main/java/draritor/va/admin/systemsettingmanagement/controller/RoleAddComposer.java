/*
 * Adds a role, stored as a FunctionGroup. Save checks in order that both fields are filled, that
 * both are alphanumeric per ValidatorUtil, and that no function group already has the trimmed
 * code. Only then does it save, record an activity and return to the role search page; each failed
 * check shows an error and leaves the user on the form.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class RoleAddComposer extends CommonComposer {

	private static final long serialVersionUID = -1991291586446430364L;

	private static final Logger logger = Logger.getLogger(RoleAddComposer.class);

	private Window winRoleAdd;
	private Textbox txtRoleCode;
	private Textbox txtRoleName;

	private FunctionGroupService functionGroupService;
	private ActivityService activityService;

	/**
	 * The logged-in user, named as the actor in the activity record.
	 */
	private User admin;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		admin = ContextHelper.getUser();

		functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
	}

	public void onClick$btnSave() {
		try {
			// The empty check runs first, so the alphanumeric check only ever sees filled values.
			if (ValidatorUtil.isEmpty(txtRoleCode.getValue()) || ValidatorUtil.isEmpty(txtRoleName.getValue())) {
				Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.role.message.item.required"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else {
				// Validation reads the untrimmed text, while the duplicate lookup and the save use
				// the trimmed text.
				if (ValidatorUtil.isAlphaNumeric(txtRoleCode.getValue())
						&& ValidatorUtil.isAlphaNumeric(txtRoleName.getValue())) {

					// The uniqueness check uses the trimmed code, the same form that is saved.
					FunctionGroup tempFunctionGroup = functionGroupService
							.getByFunctionGroupCode(txtRoleCode.getValue().trim());
					if (tempFunctionGroup != null) {
						Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.role.message.codeexist"),
								CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
					} else {

						FunctionGroup functionGroup = new FunctionGroup();
						functionGroup.setFunctionGroupCode(txtRoleCode.getValue().trim());
						functionGroup.setName(txtRoleName.getValue().trim());
						functionGroupService.saveFunctionGroup(functionGroup);

						// Runs after the save, so if recording the activity throws, the role
						// already exists and the user still sees the failure message.
						activityService.createActivity(admin.getLoginId(),
								"Role : " + functionGroup.getFunctionGroupCode(), "ROLE MANAGEMENT",
								" Admin " + admin.getLoginId() + " Add role " + functionGroup.getName(), "APPROVE",
								"SETTLED", "");

						Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.role.message.save.role"),
								CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
						// Navigation happens only on success; every error path leaves the form as
						// it is.
						navigateTo("~./va/admin/systemsettingmanagement/roleSearch.zul", null, winRoleAdd);
					}
				} else {
					Messagebox.show(
							CommonFns.getLabel("va.systemsettingmanagement.role.message.item.alphanumeric.ony"),
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
				}
			}
		} catch (BusinessException e) {
			// Both catch branches log or print the failure and report it. The user stays on the
			// form.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}

	/**
	 * Leaves without saving anything typed into the form.
	 */
	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/roleSearch.zul", null, winRoleAdd);
	}

}
