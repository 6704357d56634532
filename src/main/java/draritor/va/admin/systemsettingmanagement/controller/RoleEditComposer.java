/*
 * Edits one function group's code and name, stores the change and records it as an activity.
 * doAfterCompose takes the group passed under "functionGroup" in the page arguments, fills the two
 * textboxes and disables the code box. Save checks, in order, that both values are present, that
 * both are alphanumeric and that no other group already uses the code; only when all three pass is
 * the group updated, a success box shown, an activity recorded and the role search page opened.
 * Cancel opens the search page without saving.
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

/**
 * The Class RoleEditComposer
 */
public class RoleEditComposer extends CommonComposer {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -1991291586446430364L;

    /** Logger */
    private final static Logger logger = Logger.getLogger(RoleEditComposer.class);

    /** Tag window */
    private Window winRoleEdit;

    /** Tag textbox */
    private Textbox txtRoleCode;
    /** Tag textbox */
    private Textbox txtRoleName;

    /** Attribute functionGroup */
    private FunctionGroup functionGroup;

    /** Service */
    private FunctionGroupService functionGroupService;
    /** Service */
    private ActivityService activityService;

    /** Logged in user */
    private User admin;

    /**
     * Unlike the assign page, the group object from the page arguments is used as it is rather
     * than reloaded, so the textboxes start from the values the search grid held. admin is the
     * logged-in user from ContextHelper and supplies the activity's login id.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        admin = ContextHelper.getUser();
        functionGroup = (FunctionGroup) arg.get("functionGroup");

        functionGroupService = (FunctionGroupService) SpringUtil
                .getBean("functionGroupService");

        activityService = (ActivityService) SpringUtil.getBean("activityService");

        txtRoleCode.setValue(functionGroup.getFunctionGroupCode());
        // With the box disabled, the code sent on Save is the one loaded here, yet it still passes
        // through the same checks as the name.
        txtRoleCode.setDisabled(true);
        txtRoleName.setValue(functionGroup.getName());
    }

    /**
     * This method is to handle onClick event of button <b>Save</b> Will save
     * role-detail and return to RoleSearch page
     */
    public void onClick$btnSave() {

        try {
            // Each failing check shows its own message box and ends the handler; the group object
            // is not touched until every check has passed.
            if (ValidatorUtil.isEmpty(txtRoleCode.getValue())
                    || ValidatorUtil.isEmpty(txtRoleName.getValue())) {
                Messagebox
                        .show(CommonFns
                                .getLabel("va.systemsettingmanagement.role.message.role.name.required"), CommonFns
                                .getLabel("va.common.error"), Messagebox.OK,
                                "z-msgbox z-msgbox-exclamation");
            }
            else if (!ValidatorUtil.isAlphaNumeric(txtRoleCode.getValue())
                    || !ValidatorUtil.isAlphaNumeric(txtRoleName.getValue())) {
                Messagebox
                        .show(CommonFns
                                .getLabel("va.systemsettingmanagement.role.message.item.alphanumeric.ony"), CommonFns
                                .getLabel("va.common.error"), Messagebox.OK,
                                "z-msgbox z-msgbox-exclamation");
            }
            else {
                // The code is looked up among stored groups. A match with the same id is this
                // group itself and is allowed; only a match with another id is a clash. Example:
                // editing id 5 with code ADM, a lookup returning id 5 passes, one returning id 7
                // shows the code-exists message.
                FunctionGroup tempFunctionGroup = functionGroupService
                        .getByFunctionGroupCode(txtRoleCode.getValue());

                if (tempFunctionGroup != null
                        && tempFunctionGroup.getFunctionGroupId().compareTo(
                                functionGroup.getFunctionGroupId()) != 0) {
                    Messagebox
                            .show(CommonFns
                                    .getLabel("va.systemsettingmanagement.role.message.codeexist"), CommonFns
                                    .getLabel("va.common.error"), Messagebox.OK,
                                    "z-msgbox z-msgbox-exclamation");
                }
                else {
                    // The old name is read before the setters below overwrite it, because the
                    // activity text records both, as " Edited <old> to : <new>".
                    String oldName = functionGroup.getName();

                    // The values are trimmed only when stored; the checks above ran on the text as
                    // typed.
                    functionGroup.setFunctionGroupCode(txtRoleCode.getValue().trim());
                    functionGroup.setName(txtRoleName.getValue().trim());

                    // The update comes before the success box and the activity record, so if it
                    // throws, neither is produced and control goes to the catch blocks below.
                    functionGroupService.updateFunctionGroup(functionGroup);

                    Messagebox.show(CommonFns
                            .getLabel("va.systemsettingmanagement.role.message.save.role"), CommonFns
                            .getLabel("va.common.success"), Messagebox.OK,
                            "z-msgbox z-msgbox-information");

                    // Insert to activity
                    activityService.createActivity(admin.getLoginId(),
                            "Role : " + functionGroup.getFunctionGroupCode(),
                            "ROLE MANAGEMENT", " Edited " + oldName + " to : "
                                    + functionGroup.getName(), "APPROVE", "SETTLED", "");

                    // Opening the search page is the last step, after the activity has been
                    // recorded.
                    navigateTo("~./va/admin/systemsettingmanagement/roleSearch.zul",
                            null, winRoleEdit);
                }
            }
        }
        catch (BusinessException e) {
            // Failures are logged and reported. The user stays on the page, and the role is read
            // again so that it no longer holds the unsaved code and name.
            logger.error(e);
            functionGroup = functionGroupService.getByFunctionGroupId(functionGroup.getFunctionGroupId());
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
        catch (Exception e) {
            e.printStackTrace();
            functionGroup = functionGroupService.getByFunctionGroupId(functionGroup.getFunctionGroupId());
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
    }

    /**
     * This method is to handle onClick event of button <b>Cancel</b> This method
     * will redirect to RoleSearch page
     */
    public void onClick$btnCancel() {
        // Cancel leaves without calling any service, so edits in the textboxes are not stored.
        navigateTo("~./va/admin/systemsettingmanagement/roleSearch.zul", null,
                winRoleEdit);
    }
}
