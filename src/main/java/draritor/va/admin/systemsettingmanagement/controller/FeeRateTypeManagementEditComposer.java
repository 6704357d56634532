/*
 * Lets an administrator edit one fee rule, received as the "feeRule" argument, inside a ZK window.
 * After composing, the code fetches its services from Spring and then fills labels, text boxes,
 * radio buttons and two lookup-driven list boxes from that rule. The update button validates the
 * form and asks for confirmation. On OK it writes the form values back onto the same FeeRule
 * object, records an activity, saves the rule and opens the view page. The feeRule and
 * organization fields are set during binding and read later by both button handlers.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FeeRateTypeManagementEditComposer extends CommonComposer{

	private static final long serialVersionUID = 2223013150681460268L;
	
	private static final Logger logger=Logger.getLogger(FeeRateTypeManagementEditComposer.class);
	
	/**
	 * Passed to navigateTo as the current window when leaving this page.
	 */
	private Window winFeeRateTypeEdit;
	
	private Label	lblTrxType;
	private Label	lblFeeName;
	private Label	lblFeeCode;
	private Label	lblCurrency;
	private Label 	lblBank;
	private Label	lblDescription;
	
	/**
	 * Inline error markers, one per checked input; doValidate hides them all and then shows only
	 * the one for the first failing check.
	 */
	private Label	lblValidateStatus;
	private Label	lblValidateValueType;
	private Label	lblValidateDefaultValue;
	private Label	lblValidateDefaultValueFormat;
	
	private Listbox lbStatus;
	private Listbox	lbValueType;
	
	private Textbox txDefaultValue;
	private Textbox txDefaultMaxValue;
	private Textbox txtFeeCode;
	
	/**
	 * Shown only for cash-withdrawal rules (code CSHWD); hidden for every other transaction type.
	 */
	private Row rowBank;
	
	private Radio rdoChargeToSrc;
	private Radio rdoChargeToDest;
	
	private ActivityService activityService;
	private LookupService lookupService;
	private FeeRuleService feeRuleService;
	private TransactionTypeService transactionTypeService;
	private BankService bankService;
	private OrganizationService organizationService;
	
	/**
	 * Loaded from the rule's organization id and passed on as the "organization" argument to the
	 * pages this one opens.
	 */
	private Organization organization;
	/**
	 * The same instance is modified in place and handed to updateFeeRule on confirmation.
	 */
	private FeeRule feeRule;
	
	/**
	 * The services must be fetched before bindComponent runs, because binding calls the lookup,
	 * organization, transaction-type and bank services.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		feeRuleService = (FeeRuleService) SpringUtil.getBean("feeRuleService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		
		bindComponent();
	}
	private void bindComponent() throws BusinessException{
		// The argument map must carry a "feeRule" entry; without it the organization lookup on the
		// next line fails with a NullPointerException.
		feeRule = (FeeRule)arg.get("feeRule");
		organization = organizationService.getOrganizationById(feeRule.getOrganizationId());
		
		//trx type
		TransactionType transactionType = transactionTypeService.getTransactionTypeByTransactionTypeCode(feeRule.getTransTypeCode());
		// Falls back to the raw transaction type code when no matching type is found.
		if(transactionType != null){
			lblTrxType.setValue(transactionType.getTransTypeName());
		}else{
			lblTrxType.setValue(feeRule.getTransTypeCode());
		}
		//charge to
		if(feeRule.getChargeTo() == 1){
			// A chargeTo of 1 selects the destination radio and 0 selects the source radio; any
			// other value leaves both unselected.
			rdoChargeToDest.setSelected(true);
		}
		if(feeRule.getChargeTo() == 0){
			rdoChargeToSrc.setSelected(true);
		}
		//rate name
		lblFeeName.setValue(feeRule.getFeeName());
		//rate code
		if(!ValidatorUtil.isEmpty(feeRule.getFeeRuleCode())){
			// An empty code is shown as "-", and the update copies this text box back unchanged,
			// so "-" is saved as the code unless the user edits it.
			txtFeeCode.setValue(feeRule.getFeeRuleCode());
		}else{
			txtFeeCode.setValue("-");
		}
		//currency
		lblCurrency.setValue(feeRule.getCurrency());
		//Bank
		if(feeRule.getTransTypeCode().equalsIgnoreCase("CSHWD")){
			// The code is compared ignoring case, so "cshwd" also shows the row; if no bank is
			// found, the bank label keeps whatever the page set.
			rowBank.setVisible(true);
			Bank bank = bankService.getBankByBankId(feeRule.getBankId());
			if(bank != null){
				lblBank.setValue(bank.getBankName());
			}
		}else{
			rowBank.setVisible(false);
		}
		//max value
		txDefaultMaxValue.setValue(FormatterUtil.bigDecimalFormatNoComma(feeRule.getValueType().equalsIgnoreCase("PERCENTAGE") ? feeRule.getMaxPercentage() : feeRule.getMaxRate()));	
		//description
		lblDescription.setValue(feeRule.getFeeDescription());
		//rate value
		if(feeRule.getValueType().toUpperCase().equalsIgnoreCase("PERCENTAGE")){
			// Value types are matched ignoring case, as with the max value above, which uses
			// maxPercentage for PERCENTAGE and maxRate otherwise; any other value type leaves the
			// default value empty.
			txDefaultValue.setValue(FormatterUtil.bigDecimalFormatNoComma((feeRule.getPercentage())));
		} else if(feeRule.getValueType().toUpperCase().equalsIgnoreCase("FIXED_RATE")){
			txDefaultValue.setValue(FormatterUtil.bigDecimalFormatNoComma((feeRule.getRate())));
		}
		
		//bind list box status
		List<Lookup> lookupStatus = lookupService.getLookupByLookupGroupCode("STATUS", 0, -1);
		// A placeholder item with a null value is placed first; doValidate reads a null value as
		// "nothing selected".
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(lbStatus);
		// The lookup whose code matches the rule's status, ignoring case, is preselected. If none
		// matches, no item is selected, and doValidate's call on the missing selected item fails
		// and is reported as a general failure.
		for (Lookup lookup : lookupStatus) {
			Listitem listitem = new Listitem();
			if(lookup.getLookupCode().equalsIgnoreCase(feeRule.getStatus())){
				listitem.setSelected(true);
			}
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbStatus);
		}
		
		//bind list box value type
		List<Lookup> lookupValueType = lookupService.getLookupByLookupGroupCode("VALUE_TYPE", 0, -1);
		Listitem pleaseSelectValueType = new Listitem();
		pleaseSelectValueType.setValue(null);
		pleaseSelectValueType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectValueType.setParent(lbValueType);
		for (Lookup lookup : lookupValueType) {
			Listitem listitem = new Listitem();
			if(lookup.getLookupCode().equalsIgnoreCase(feeRule.getValueType())){
				listitem.setSelected(true);
			}
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbValueType);
		}
		// Choosing a value type sets the input length to 3 for PERCENTAGE (enough for "100") and
		// 18 for anything else. The entered value is always cleared, even when the placeholder is
		// chosen, in which case the length limit is left as it was.
		lbValueType.addEventListener(Events.ON_SELECT, new EventListener<Event>() {
			public void onEvent(Event event) throws Exception {
				Lookup lookup = lbValueType.getSelectedItem().getValue();
				if(lookup !=null){
					if(lookup.getLookupCode().equalsIgnoreCase("PERCENTAGE")){
						txDefaultValue.setMaxlength(3);
					}else{
						txDefaultValue.setMaxlength(18);
					}
				}
				txDefaultValue.setValue(null);
			}
		});
	}
	
	/**
	 * Go to the previous page, FeeRateTypeSearch page
	 */
	public void onClick$btnBack(){
		// Returns to the search page and passes the organization so that page can show the same
		// organization's rules.
		navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeSearch.zul",getArgs(organization),winFeeRateTypeEdit);
	}
	
	/**
	 * Update the rate value after validation
	 */
	public void onClick$btnUpdate(){
		// Validation runs before the confirmation box, so the OK callback can assume a status, a
		// value type and a numeric value are set; the save runs only on OK, and Cancel leaves the
		// rule untouched.
		if(doValidate()){
			try {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.confirm.update"), CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question" , new org.zkoss.zk.ui.event.EventListener() {
				      public void onEvent(Event e) throws Exception {
				         if (Messagebox.ON_OK.equalsIgnoreCase(e.getName())) {

							// The casts cannot meet the placeholder, because doValidate has
							// already rejected null selections.
							feeRule.setValueType(((Lookup)lbValueType.getSelectedItem().getValue()).getLookupCode());
							feeRule.setStatus(((Lookup)lbStatus.getSelectedItem().getValue()).getLookupCode());
							feeRule.setFeeRuleCode(txtFeeCode.getValue());
							if(((Lookup)lbValueType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("PERCENTAGE")){
								// compareTo ignores scale, so "100.00" counts as equal to 100 and
								// is accepted, while "100.5" is rejected and nothing is saved.
								if(new BigDecimal(txDefaultValue.getValue()).compareTo(new BigDecimal(100)) > 0 ){
									Messagebox.show(CommonFns.getLabel("va.main.admin.fee.more.than.onehundred"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-information");
									return;
								}else{
									// Only the field that matches the value type keeps a number;
									// the other is cleared so the stored rule has a single active
									// amount.
									feeRule.setPercentage(new BigDecimal(txDefaultValue.getValue()));
									feeRule.setRate(null);
								}
							}else if(((Lookup)lbValueType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("FIXED_RATE")){
								feeRule.setPercentage(null);
								feeRule.setRate(new BigDecimal(txDefaultValue.getValue()));
							}
							// Charge-to is read back with the same 1 = destination, 0 = source
							// mapping used when binding.
							if(rdoChargeToDest.isSelected()){
								feeRule.setChargeTo(1);
							}
							if(rdoChargeToSrc.isSelected()){
								feeRule.setChargeTo(0);
							}
							// The activity is recorded before updateFeeRule runs, so it is logged
							// even if the update then throws.
							activityService.createActivity(ContextHelper.getUser().getLoginId(), null, "Fee Rate",
									"Admin user " + ContextHelper.getUser().getLoginId() + " Editing " + feeRule.getFeeName() + "-" + feeRule.getTransTypeCode()  + " for : " + feeRule.getOrganizationId() , "APPROVE",
									 "SETTLED","");
							feeRuleService.updateFeeRule(feeRule);
							Messagebox.show(CommonFns.getLabel("va.main.admin.fee.message.edit.confirm"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
							navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeView.zul",getArgs(organization),winFeeRateTypeEdit);
				         }
				      }
				    }
				);	
			} catch (Exception e) {
				// Any exception thrown while showing the confirmation is logged and reported with
				// a generic failure message.
				logger.error(e);
				Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			}
		}
	}

	
	/**
	 * Builds the argument map the target pages read, keyed "organization"; the organization is
	 * also printed to standard output.
	 */
	public Map<String, Object> getArgs(Organization org) {
		System.out.println(org);
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("organization", org);
		return args;
	}
	
	/**
	 * Validate rate value based on status, value type, and default value
	 */
	private Boolean doValidate(){
		// All error markers are reset first so markers from an earlier attempt do not linger.
		lblValidateStatus.setVisible(false);
		lblValidateValueType.setVisible(false);
		lblValidateDefaultValue.setVisible(false);
		lblValidateDefaultValueFormat.setVisible(false);
		// Checks run in order (status, value type, blank value, numeric format, zero) and stop at
		// the first failure. The zero check matches only the exact text "0", so "0.00" or "00"
		// pass it.
		try{
			if(lbStatus.getSelectedItem().getValue() == null){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.select.status"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation" );
				lblValidateStatus.setVisible(true);
				return false;
			}
			if(lbValueType.getSelectedItem().getValue() == null){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.select.valuetype"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation" );
				lblValidateValueType.setVisible(true);
				return false;
			}
			if(ValidatorUtil.isBlank(txDefaultValue.getValue())){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.fill.defaultvalue"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation" );					
				lblValidateDefaultValue.setVisible(true);
				return false;
			}else if(!ValidatorUtil.checkIfNumber(txDefaultValue.getValue())){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.format.defaultvalue"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation" );			
				lblValidateDefaultValueFormat.setVisible(true);
				return false;
			}else if(txDefaultValue.getValue().equals("0")){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.format.defaultvalue.not.zero"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation" );			
				lblValidateDefaultValueFormat.setVisible(true);
				return false;
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			return false;
		}
		// Reached only when every check above has passed.
		return true;
	}
}
