/*
 * Backs the add-account-rule window. Compose picks up the logged-in user and the rule and activity
 * services from Spring. Save then validates the three text boxes, rejects a code or name already
 * used by another rule, stores a new MasterRule, records an activity entry and returns to the
 * search page. Cancel returns to that page without saving. The save handler relies on
 * doAfterCompose having run first, because it uses the services and user set there.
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

public class AccountRuleAddComposer extends CommonComposer{
	
	private static final long serialVersionUID = -3321324238634965373L;
	private static final Logger logger = Logger.getLogger(AccountRuleAddComposer.class);
	
	/* zul components */
	private Window winAccountRuleAdd;
	private Textbox txtRuleCode;
	private Textbox txtRuleName;
	private Textbox txtDescription;
	/*end zul components */
	private MasterRuleService masterRuleService;
	private ActivityService activityService;
	
	/**
	 * Logged-in user captured at compose time; its login id is written into the activity record on
	 * each save.
	 */
	private User admin;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		/* assign zul components to this java components */
		super.doAfterCompose(comp);
		
		admin = ContextHelper.getUser();
		masterRuleService = (MasterRuleService) SpringUtil.getBean("masterRuleService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so one click shows at most one
	 * error box: empty code, empty name, empty description, then an existing rule with the same
	 * code, then one with the same name.
	 */
	public void onClick$btnSave(){
		try {
			if(ValidatorUtil.isEmpty(txtRuleCode.getValue()))
				showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.code"));
			else if(ValidatorUtil.isEmpty(txtRuleName.getValue()))
				showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.name"));
			else if(ValidatorUtil.isEmpty(txtDescription.getValue()))
				showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.description"));
			else{
				// Both lookups run before either result is checked; any non-null result means the
				// value is taken, so an add never shares a code or name with a stored rule.
				MasterRule tempMasterRule = masterRuleService.getMasterRuleByRuleCode(txtRuleCode.getValue());
				MasterRule tempMasterRule2 = masterRuleService.getMasterRuleByRuleName(txtRuleName.getValue());
				if(tempMasterRule != null)
					showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.code.with.no.exists"));
				else if(tempMasterRule2 != null)
					showError(CommonFns.getLabel("va.systemsettingmanagement.account.rule.fill.rule.name.with.no.exists"));
				else{
					// Stored values are trimmed of surrounding spaces, e.g. input " R01 " is saved
					// as "R01".
					MasterRule masterRule = new MasterRule();
					masterRule.setRuleCode(txtRuleCode.getValue().trim());
					masterRule.setRuleName(txtRuleName.getValue().trim());
					masterRule.setDescription(txtDescription.getValue().trim());
					
					//to Make permanent Store
					masterRuleService.saveMasterRule(masterRule);
					
					//save Activity
					activityService
					.createActivity(admin.getLoginId(), "Code : " + masterRule.getRuleCode(), "ACCOUNT RULE MANAGEMENT", "Admin add "+ masterRule.getRuleCode()
							,"APPROVE", "SETTLED", "");
					
					//show alert if save success
					Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.account.rule.message.save"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
					
					//navigate to Search
					navigateTo( "~./va/admin/systemsettingmanagement/accountRuleSearch.zul",  null, winAccountRuleAdd);
					
				}
			}
		} catch (BusinessException e) {
			// A failure from any step is logged and shown, and the window stays open.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		} catch (Exception e) {
			// Other exceptions go to standard error rather than the logger, but the user sees the
			// same generic failure box.
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel(){
		navigateTo( "~./va/admin/systemsettingmanagement/accountRuleSearch.zul",  null, winAccountRuleAdd);
	}
	
	
	/**
	 * Shows a validation message as a warning box with the shared error title; it does not end the
	 * handler, so the if/else chain is what skips the save.
	 */
	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
	}
}
