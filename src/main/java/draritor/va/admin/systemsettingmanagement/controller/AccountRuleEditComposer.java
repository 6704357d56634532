/*
 * Backs the edit-account-rule window for one existing MasterRule passed in under the argument key
 * "masterRule", which the search page's edit button supplies. Compose copies the rule's code, name
 * and description into the text boxes and locks the code and name boxes, so only the description
 * can be changed. Save runs the same checks as the add window but accepts matches that are the
 * rule being edited. It then updates that same object, records an activity entry and returns to
 * the search page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.MasterRuleService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AccountRuleEditComposer extends CommonComposer {

	private static final long serialVersionUID = 2367415460679623785L;
	private static final Logger logger = Logger.getLogger(AccountRuleEditComposer.class);
	
	/* zul components */
	private Window winAccountRuleEdit;
	private Textbox txtRuleCode;
	private Textbox txtRuleName;
	private Textbox txtDescription;
	/*end zul components */
	
	private MasterRule masterRule;
	
	private MasterRuleService masterRuleService;
	private ActivityService activityService;
	
	private User admin;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		/* assign zul components to this java components */
		super.doAfterCompose(comp);
		
		// The rule must be present in arg, since the fill steps below use it at once; a missing
		// "masterRule" argument makes the first setValue throw a NullPointerException and compose
		// fails.
		admin = ContextHelper.getUser();
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		masterRuleService = (MasterRuleService) SpringUtil.getBean("masterRuleService");
		
		/* get data from callback setArguments */
		masterRule = (MasterRule) arg.get("masterRule");
		
		//fill value into zul Components
		txtRuleCode.setValue(masterRule.getRuleCode());
		txtRuleName.setValue(masterRule.getRuleName());
		txtDescription.setValue(masterRule.getDescription());
		
		//Set Disabled for uneditable Components
		txtRuleCode.setDisabled(true);
		// With the code box also locked, both boxes keep the stored values, so the uniqueness
		// checks in save normally find only this rule itself.
		txtRuleName.setDisabled(true);
	}
	
	public void onClick$btnSave(){
		try {
			if(ValidatorUtil.isEmpty(txtRuleCode.getValue()))
				showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.code"));
			else if(ValidatorUtil.isEmpty(txtRuleName.getValue()))
				showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.name"));
			else if(ValidatorUtil.isEmpty(txtDescription.getValue()))
				showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.description"));
			else{
				MasterRule tempMasterRule = masterRuleService.getMasterRuleByRuleCode(txtRuleCode.getValue());
				MasterRule tempMasterRule2 = masterRuleService.getMasterRuleByRuleName(txtRuleName.getValue());
				// A match counts as a conflict only when its id differs from the edited rule's id.
				// For example, editing rule 5 passes when the code lookup returns rule 5, but a
				// name lookup that returns rule 7 shows the name error. Any rule found must carry
				// a non-null id for this comparison.
				if((tempMasterRule != null) && (!tempMasterRule.getMasterRuleId().equals(masterRule.getMasterRuleId())))
					showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.code.with.no.exists"));
				else if((tempMasterRule2 != null) && (!tempMasterRule2.getMasterRuleId().equals(masterRule.getMasterRuleId())))
					showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.name.with.no.exists"));
				else{
					// The loaded object itself is changed and passed to updateMasterRule, so its
					// id stays that of the rule opened for editing.
					masterRule.setRuleCode(txtRuleCode.getValue().trim());
					masterRule.setRuleName(txtRuleName.getValue().trim());
					masterRule.setDescription(txtDescription.getValue().trim());
					
					//to Make permanent Store
					masterRuleService.updateMasterRule(masterRule);
					
					//save Activity
					activityService
					.createActivity(admin.getLoginId(), "Code : " + masterRule.getRuleCode(), "ACCOUNT RULE MANAGEMENT", "Admin editted "+ masterRule.getRuleCode()
							,"APPROVE", "SETTLED", "");
					
					//show alert if Edit success
					Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.account.rule.message.edit"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
					//navigate to Search
					navigateTo( "~./va/admin/systemsettingmanagement/accountRuleSearch.zul",  null, winAccountRuleEdit);
					
				}
			}
		} catch (BusinessException e) {
			// A failure is logged and shown, and the edit window stays open.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		} catch (Exception e) {
			// Other exceptions go to standard error rather than the logger; the user still sees
			// the generic failure box and the window stays open.
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel(){
		navigateTo( "~./va/admin/systemsettingmanagement/accountRuleSearch.zul",  null, winAccountRuleEdit);
	}
	
	
	/**
	 * Warning box with the shared error title; the handler's if/else chain, not this method,
	 * prevents the update.
	 */
	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
	}
	
}
