/*
 * Loads one organization rule passed in by the caller into an edit form, lets the user change its
 * minimum, maximum, interval and effective dates, and saves it back. doAfterCompose must run
 * first: it resolves the Spring services, reads the rule from the composer argument under the key
 * "organizationRule" and fills the widgets. The button handlers later reuse that same rule object
 * and those services. Saving runs a chain of checks that each show an error and return early, then
 * copies widget values onto the rule, saves it, records an activity entry and returns to the
 * search page; cancelling returns without saving.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationRuleService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AccountRuleValueEditComposer extends CommonComposer {

	private static final long serialVersionUID = 3117785988640835817L;

	private static final Logger logger = Logger.getLogger(AccountRuleValueEditComposer.class);
	
	private Window winAccountRuleValueEdit;
	
	private Label lblRuleName;
	private Label lblTransactionType;
	private Label lblBank;
	private Label lblCurrency;	

	private Textbox txtDefaultValue;
	private Textbox txtDefaultValueUnregistered;
	private Textbox txtInterval;
	
	private Datebox dbEffDateFrom;
	private Datebox dbEffDateTo;	
	
	private Row rowTransactionType;
	private Row rowBank;
	private Row rowInterval;
	
	private Label lbCoName;
	private Row organizationRow;
	
	/**
	 * The rule being edited; it is changed in place and saved by onClick$btnSave, so it must be
	 * non-null and carry a master rule.
	 */
	private OrganizationRule organizationRule;
	private OrganizationRuleService organizationRuleService;
	private BankService bankService;
	private LookupService lookupService;
	private ActivityService activityService;
	private OrganizationService organizationService;
	private User user;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		activityService = (ActivityService)SpringUtil.getBean("activityService");
		// The search page's edit button supplies this object; a missing entry leaves it null, and
		// the next dereference throws and aborts the page setup.
		organizationRule = (OrganizationRule) arg.get("organizationRule");
		
		bankService = (BankService) SpringUtil.getBean("bankService");
		organizationRuleService = (OrganizationRuleService) SpringUtil.getBean("organizationRuleService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		
		lblRuleName.setValue(organizationRule.getMasterRule().getRuleName());
		organizationService=(OrganizationService) SpringUtil.getBean("organizationService");
		user = ContextHelper.getUser();
		
		// The transaction type row keeps its page-defined state unless the rule carries a
		// transaction type.
		if(organizationRule.getTransactionType() != null){
			rowTransactionType.setVisible(true);
			lblTransactionType.setValue(organizationRule.getTransactionType().getTransTypeName());
		}
		
		// Only SYS_ADM users see the organization row. The name is found by scanning every
		// organization for one whose id equals the rule's organizationId, and if none matches the
		// label keeps its default text; for other users the row is hidden.
		if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
		List<Organization> listCO = organizationService.getAllOrganization();
		organizationRule.getAccountRuleOrganizationId();
		for (Organization organization : listCO) {
			if(organization.getOrganizationId().equals(organizationRule.getOrganizationId())){
				lbCoName.setValue(organization.getName());
			}
		}
		}else{
			organizationRow.setVisible(false);
		}
		txtInterval.setValue(organizationRule.getInterval_minute());
		// Minimum fills the field for the registered value and maximum the field for the
		// unregistered value; onClick$btnSave writes them back in the same pairing.
		txtDefaultValue.setValue(FormatterUtil.bigDecimalFormatNoComma(organizationRule.getMinimum()));
		txtDefaultValueUnregistered.setValue(FormatterUtil.bigDecimalFormatNoComma(organizationRule.getMaximum()));
		
		dbEffDateFrom.setValue(organizationRule.getEffectiveDateFrom());
		// The from-date may only move later than the date it was loaded with.
		dbEffDateFrom.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
		dbEffDateTo.setValue(organizationRule.getEffectiveDateTo());
		// When the from-date changes, the to-date constraint follows it: the to-date must fall
		// after the new from-date, or, if the from-date is cleared, must not lie in the past.
		dbEffDateFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){

			private static final long serialVersionUID = 5835458595360927478L;

			@Override
			public void onEvent(Event event) throws Exception {
		
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CHANGE)) {
					if(dbEffDateFrom.getValue() != null){
						dbEffDateTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
					}else{
						dbEffDateTo.setConstraint("no past");
					}
				}
			}
			
		});
		
		// Sets the initial to-date constraint from the loaded from-date, since no change event has
		// fired yet.
		dbEffDateTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
		
		
	
		// The interval row is shown only when the master rule code is FDS, which matches the
		// FDS-only interval checks in onClick$btnSave.
		rowInterval.setVisible(false);
		if(organizationRule.getMasterRule().getRuleCode().equalsIgnoreCase("FDS"))
		{
			rowInterval.setVisible(true);
			
		}
		
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so nothing is written unless
	 * every check passes. Interval checks apply only to FDS rules. A to-date equal to the
	 * from-date passes, because only a strictly earlier one is refused.
	 */
	public void onClick$btnSave() throws BusinessException, InterruptedException{
		
		if(txtDefaultValue.getValue().isEmpty()){
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.fill.value.registered"));
			return;
		}
		
		if(ValidatorUtil.checkIfNumber(txtDefaultValue.getValue()) == false){
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.fill.value.registered.with.no"));
			return;
		}
		
		if(txtDefaultValueUnregistered.getValue().isEmpty()){
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.fill.value.unregistered.with.no"));
			return;
		}
		
		if(ValidatorUtil.checkIfNumber(txtDefaultValueUnregistered.getValue()) == false){
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.fill.value.unregistered.with.no"));
			return;
		}
		
		if(ValidatorUtil.isEmpty(txtInterval.getValue())==true &&  organizationRule.getMasterRule().getRuleCode().equalsIgnoreCase("FDS")){
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.fill.interval"));
			return;
		}
		
		if(ValidatorUtil.checkIfNumber(txtInterval.getValue())==false &&  organizationRule.getMasterRule().getRuleCode().equalsIgnoreCase("FDS"))
		{
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.fill.interval.with.no"));
			return;
		}
		
		
		
		if(dbEffDateFrom.getValue() == null){
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.message.required.effdatefrom"));
			return;
		}
		
		else if(dbEffDateFrom.getValue() != null && dbEffDateTo.getValue() != null && dbEffDateTo.getValue().before(dbEffDateFrom.getValue())){
			showError(CommonFns.getLabel("va.systemsettingmanagement.account.message.date.from.greater"));
			return;
		}
		
			// Both dates are normalised by FormatterUtil helpers before they are stored on the
			// rule.
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			
			// Interval is stored trimmed even for non-FDS rules, where its row is hidden and it
			// keeps the value loaded from the rule.
			organizationRule.setInterval_minute(txtInterval.getValue()==null?null:txtInterval.getValue().trim());
			// Both values were checked with ValidatorUtil.checkIfNumber first, but the BigDecimal
			// constructor still throws NumberFormatException on any text it cannot parse.
			organizationRule.setMinimum(new BigDecimal(txtDefaultValue.getValue()));
			organizationRule.setMaximum(txtDefaultValueUnregistered.getValue() != null? new BigDecimal(txtDefaultValueUnregistered.getValue()) : new BigDecimal(0));
			organizationRule.setEffectiveDateFrom(effectiveFrom);
			organizationRule.setEffectiveDateTo(effectiveTo);		
		
			// The activity record, success message and navigation all follow the save, so if save
			// throws none of them happen and the form stays open.
			organizationRuleService.save(organizationRule);
			activityService.createActivity(ContextHelper.getUser().getLoginId(), null, "Account Rule Value", "Admin user " + ContextHelper.getUser().getLoginId() + " Editing " + organizationRule.getMasterRule().getRuleName() + " for orgId : " + organizationRule.getOrganizationId(), "APPROVE", "SETTLED", "");
			Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.account.message.edit"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
			navigateTo("~./va/admin/systemsettingmanagement/accountRuleValueSearch.zul", null, winAccountRuleValueEdit);
		
	}
	
	public void onClick$btnCancel() throws BusinessException{
		navigateTo("~./va/admin/systemsettingmanagement/accountRuleValueSearch.zul", null, winAccountRuleValueEdit);
	}
	
	/**
	 * Any exception raised while showing the message box is logged rather than propagated, so the
	 * validation branches in the handlers return normally.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK,"z-msgbox z-msgbox-exclamation");
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
