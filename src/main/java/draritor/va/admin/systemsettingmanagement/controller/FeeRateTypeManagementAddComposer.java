/*
 * Backs the admin form that adds a fee rule. doAfterCompose gets the Spring services and the
 * logged-in user and organization, then bindComponent fills each dropdown, generates the read-only
 * fee code and attaches select listeners. The save handler runs doValidate, which stops at the
 * first failed check with a message box and a label. If every check passes, the handler builds a
 * FeeRule from the form, records an activity, saves the rule and returns to the search page. The
 * code generated at load is kept in a field and reused at save. bindComponent can only run after
 * the services and organization are assigned.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.constant.WebConstant;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The component fields are used without null checks, so the page must supply a component for each
 * one this class reads or writes.
 */
public class FeeRateTypeManagementAddComposer extends CommonComposer{
	
	private static final long serialVersionUID = 4033991850068463456L;
	
	private static final Logger logger = Logger.getLogger(FeeRateTypeManagementAddComposer.class);
	
	private Window winFeeRateTypeAdd;
	private Listbox lbTrxType;
	private Listbox lbCurrency;
	private Listbox lbBank;
	private Listbox lbValueType;
	private Listbox lbStatus;
	private Textbox txFeeRateTypeName;
	private Textbox txFeeRateTypeCode;
	private Textbox txtDescription;
	private Textbox txDefaultValue;
	private Textbox txDefaultMaxValue;
	private Label lblValidateTransactionType;
	private Label lblValidateFeeRateType;
	private Label lblValidateCurrency;
	private Label lblValidateBank;
	private Label lblValidateStatus;
	private Label lblValidateValueType;
	private Label lblValidateDefaultValue;
	private Label lblValidateDefaultMaxValue;
	private Label lblValidateDefaultValueFormat;
	private Label lblValidateDefaultMaxValueFormat;
	private Label lblValidateUniqueTrx;
	private Label lblValidateFeeNameLength;
	private Row rowBank;
	/**
	 * Kept as a field so the transaction type listener can reset the bank choice to the
	 * placeholder when the bank row is hidden. It is assigned in bindComponent, not by page
	 * wiring.
	 */
	private Listitem pleaseSelectBank;
	private Radio rdoChargeToSrc;
	private Radio rdoChargeToDest;
	
	private ActivityService activityService;
	private Organization organization;
	/**
	 * Generated once in bindComponent and shown read-only; the save handler stores this same
	 * value. Its uniqueness is checked only when the page loads, not again at save.
	 */
	private String feeChargesCode;
	private FeeRuleService feeRuleService;
	private LookupService lookupService;
	private TransactionTypeService transactionTypeService;
	private BankService bankService;
	private OrganizationBankService organizationBankService;
	private User user;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{	
		// bindComponent below fills the page components, so it runs only after this call.
		super.doAfterCompose(comp);
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		feeRuleService = (FeeRuleService) SpringUtil.getBean("feeRuleService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		user = ContextHelper.getUser();
		// The logged-in user's organization supplies the fee code prefix and, for a user without a
		// co-brand, the organization used in the duplicate check.
		organization = user.getOrganization();
		
			// Must follow the assignments above, because generateFeeRateTypeCode reads
			// organization and feeRuleService.
			bindComponent();
			
	}
	/**
	 * Leaves without saving, so anything entered in the form is discarded.
	 */
	public void onClick$btnBack(){
		navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeSearch.zul", null, winFeeRateTypeAdd);
	}
	
	/**
	 * Returns at once when doValidate fails, because doValidate has already shown its own message.
	 */
	public void onClick$btnSave(){
		
		if(!doValidate())
			return;
		
		try {
			
			FeeRule feeCharges = new FeeRule();
			// The selected values for transaction type, currency, status and value type are
			// non-null here, because doValidate returned false on each null placeholder.
			feeCharges.setTransTypeCode(((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
			feeCharges.setFeeName(txFeeRateTypeName.getValue());
			feeCharges.setFeeRuleCode(feeChargesCode);
			feeCharges.setCurrency(((Lookup)lbCurrency.getSelectedItem().getValue()).getLookupCode());
			feeCharges.setStatus(((Lookup)lbStatus.getSelectedItem().getValue()).getLookupCode());
			feeCharges.setFeeDescription(txtDescription.getValue());
			// Destination gives chargeTo 1 and source gives 0. The source radio is preselected in
			// bindComponent.
			if (rdoChargeToDest.isSelected()) {
				feeCharges.setChargeTo(1);
			}
			if (rdoChargeToSrc.isSelected()) {
				feeCharges.setChargeTo(0);
			}
			String valueType = ((Lookup)lbValueType.getSelectedItem().getValue()).getLookupCode();
			feeCharges.setValueType(valueType);
			// Values above 100 stop the save. For example, "100.5" compares as 1 and is rejected,
			// while "100" compares as 0 and is accepted. The rate is cleared so that only the
			// percentage is set.
			if(valueType.equalsIgnoreCase("PERCENTAGE")){
				if(new BigDecimal((txDefaultValue.getValue())).compareTo(new BigDecimal(100))>0){
					Messagebox.show(CommonFns.getLabel("va.main.admin.fee.more.than.onehundred"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.INFORMATION);
					return;					
				}else{
					feeCharges.setPercentage(new BigDecimal((txDefaultValue.getValue())));
					// Maximum values are stored only for CSHWD, the only type for which doValidate
					// requires them to be present and numeric.
					if (feeCharges.getTransTypeCode().equals("CSHWD")){
						feeCharges.setMaxPercentage(new BigDecimal(txDefaultMaxValue.getValue()));
					}					
					feeCharges.setRate(null);
				}
			}else if(valueType.equalsIgnoreCase("FIXED_RATE")){
				feeCharges.setPercentage(null);
				feeCharges.setRate(new BigDecimal((txDefaultValue.getValue())));
				if (feeCharges.getTransTypeCode().equals("CSHWD")){
					feeCharges.setMaxRate(new BigDecimal((txDefaultMaxValue.getValue())));
				}				
			}
			// The placeholder bank item has a null value, so its bank id is null. For non-CSHWD
			// types the listener forces the placeholder, so those rules are saved without a bank.
			feeCharges.setBankId(lbBank.getSelectedItem().getValue() == null ? null : ((Bank) lbBank.getSelectedItem().getValue()).getBankId());
			
			// Co-brand users store the co-brand id with no organization id; other users store the
			// organization id with no co-brand id. Exactly one of the two owner fields is filled.
			Long cobrand = null; 
			if(user.getCoBrand()!=null){
				cobrand = user.getCoBrand().getCobrandId();
				feeCharges.setOrganizationId(null);
			}else{
				feeCharges.setOrganizationId(organization.getOrganizationId());
			}
			feeCharges.setCobrandId(cobrand);
			// The activity call comes before saveFeeRule, so it has already been made if the save
			// throws.
			activityService.createActivity(ContextHelper.getUser().getLoginId(), 
			null, "Fee Rate", "Admin user "+ContextHelper.getUser().getLoginId()
			+" Adding "+feeCharges.getFeeName()+"-"+ feeCharges.getTransTypeCode()
			+" for : "+feeCharges.getOrganizationId(), 
			"APPROVE", "SETTLED", "");
			feeRuleService.saveFeeRule(feeCharges);
			Messagebox.show(CommonFns.getLabel("va.main.admin.fee.message.save"),CommonFns.getLabel("va.common.success"),Messagebox.OK, Messagebox.INFORMATION);
			navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeSearch.zul", null, winFeeRateTypeAdd);
			
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	/**
	 * Each dropdown gets a first item with a null value, selected by default. doValidate treats a
	 * null value as nothing chosen.
	 */
	private void bindComponent() throws BusinessException{
		
		
		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
		Listitem pleaseSelectTrxType = new Listitem();
		pleaseSelectTrxType.setValue(null);
		pleaseSelectTrxType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectTrxType.setParent(lbTrxType);
		pleaseSelectTrxType.setSelected(true);
		for(TransactionType transactionType: transactionTypes){
			Listitem listitem = new Listitem();
			listitem.setValue(transactionType);
			listitem.setLabel(transactionType.getTransTypeName());
			listitem.setParent(lbTrxType);
		}
		
		// The bank row is only shown for cash withdrawal transactions
		lbTrxType.addEventListener("onSelect", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				// The placeholder yields null here, which hides the bank row just as a non-CSHWD
				// type does.
				TransactionType transactionType = lbTrxType.getSelectedItem().getValue();
				if (transactionType != null && transactionType.getTransTypeCode().equalsIgnoreCase("CSHWD")) {
					rowBank.setVisible(true);
				} else {
					rowBank.setVisible(false);
					pleaseSelectBank.setSelected(true);
				}
			}
		});
		
		// Generated once per page load; the save handler writes this same value.
		feeChargesCode = generateFeeRateTypeCode();	
		txFeeRateTypeCode.setValue(feeChargesCode);
		txFeeRateTypeCode.setReadonly(true);
		rdoChargeToSrc.setSelected(true);
                
		List<Lookup> currencies = lookupService.getLookupByLookupGroupCode("CURRENCY_ALPHABET", 0, -1);
		Listitem pleaseSelectCurrency = new Listitem();
		pleaseSelectCurrency.setValue(null);
		pleaseSelectCurrency.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCurrency.setParent(lbCurrency);
		pleaseSelectCurrency.setSelected(true);
		for(Lookup lookup: currencies){
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbCurrency);
		}
		
		List<Lookup> statuses = lookupService.getLookupByLookupGroupCode("STATUS", 0, -1);
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(lbStatus);
		pleaseSelectStatus.setSelected(true);
		for(Lookup lookup: statuses){
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbStatus);
		}

		// Every bank from the service is listed, but the row is visible only while CSHWD is
		// selected.
		List<Bank> banks = bankService.getAllBanks();
		pleaseSelectBank = new Listitem();
		pleaseSelectBank.setValue(null);
		pleaseSelectBank.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectBank.setParent(lbBank);
		pleaseSelectBank.setSelected(true);
		for(Bank bank : banks){
			Listitem listitem = new Listitem();
			listitem.setValue(bank);
			listitem.setLabel(bank.getBankName());
			listitem.setParent(lbBank);
		}
		
		List<Lookup> valueTypes = lookupService.getLookupByLookupGroupCode("VALUE_TYPE", 0, -1);
		Listitem pleaseSelectValueType = new Listitem();
		pleaseSelectValueType.setValue(null);
		pleaseSelectValueType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectValueType.setParent(lbValueType);
		pleaseSelectValueType.setSelected(true);
		for(Lookup lookup: valueTypes){
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbValueType);
		}
		// Percentages allow up to 3 digits, fixed rates up to 18
		lbValueType.addEventListener("onSelect", new EventListener<Event>() {

			@Override
			public void onEvent(Event event) throws Exception {
				Lookup lookup = lbValueType.getSelectedItem().getValue();
				if(lookup != null){
					if(lookup.getLookupCode().equalsIgnoreCase("PERCENTAGE")){
						txDefaultValue.setMaxlength(3);
					} else {
						txDefaultValue.setMaxlength(18);
					}					
				}
				// Clears the default value on every value type change, so text entered under one
				// length limit is not carried over to the other type.
				txDefaultValue.setValue(null);
			}
		});
		
	}
	
	/**
	 * Hides every validation label first, so only the current failure is shown. It then checks in
	 * a fixed order and returns false at the first failure, so at most one problem is reported per
	 * click.
	 */
	private Boolean doValidate(){
		
		lblValidateTransactionType.setVisible(false);
		lblValidateFeeNameLength.setVisible(false);
		lblValidateFeeRateType.setVisible(false);
		lblValidateCurrency.setVisible(false);
		lblValidateStatus.setVisible(false);
		lblValidateValueType.setVisible(false);
		lblValidateDefaultValue.setVisible(false);
		lblValidateDefaultMaxValue.setVisible(false);
		lblValidateDefaultValueFormat.setVisible(false);
		lblValidateDefaultMaxValueFormat.setVisible(false);
		lblValidateUniqueTrx.setVisible(false);
		
		try {
			
			// Read before the checks; each is null when its placeholder is selected.
			TransactionType transactionType = lbTrxType.getSelectedItem().getValue();
			Lookup currency = lbCurrency.getSelectedItem().getValue();
			
			if(transactionType==null) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.select.trx"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateTransactionType.setVisible(true);
				return false;
			}
			
			if(ValidatorUtil.isBlank(txFeeRateTypeName.getValue())){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.fill.fee"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateFeeRateType.setVisible(true);
				return false;
			}
			
			// Checked only after the blank check, so a name of 101 characters gets the length
			// message rather than the blank one.
			if (txFeeRateTypeName.getValue().length() > 100) {
				String message = CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.length.fee", new String[]{String.valueOf(100)});
				Messagebox.show(message,CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateFeeNameLength.setValue(message);
				lblValidateFeeNameLength.setVisible(true);
				return false;
			}
			
			// Once this check passes, currency is known to be non-null for the duplicate check
			// further down.
			if(lbCurrency.getSelectedItem().getValue()==null) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.select.currency"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateCurrency.setVisible(true);
				return false;
			}
			
			if(lbStatus.getSelectedItem().getValue()==null) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.select.status"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateStatus.setVisible(true);
				return false;
			}
			
			if(lbValueType.getSelectedItem().getValue()==null) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.select.valuetype"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateValueType.setVisible(true);
				return false;
			}
			
			if(ValidatorUtil.isBlank(txDefaultValue.getValue())) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.fill.defaultvalue"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateDefaultValue.setVisible(true);
				return false;
			}
			
			// A non-numeric entry is cleared, so the user has to retype it.
			if(!(ValidatorUtil.checkIfNumber(txDefaultValue.getValue()))){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.format.defaultvalue"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				txDefaultValue.setValue("");
				lblValidateDefaultValueFormat.setVisible(true);
				return false;
			}
			
			// The maximum value is required and must be numeric only for CSHWD, matching the save
			// handler, which stores it only for that type.
			if (transactionType.getTransTypeCode().equals("CSHWD")){
				if(ValidatorUtil.isBlank(txDefaultMaxValue.getValue())) {
					Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.fill.defaultvalue"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
					lblValidateDefaultMaxValue.setVisible(true);
					return false;
				}
				if(!(ValidatorUtil.checkIfNumber(txDefaultMaxValue.getValue()))){
					Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.format.defaultvalue"),CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
					txDefaultMaxValue.setValue("");
					lblValidateDefaultMaxValueFormat.setVisible(true);
					return false;
				}				
			}
			
			// The duplicate lookup is keyed on the owner the save stores (co-brand id, else organization
			// id), transaction type code and currency code. Currency is non-null here because the
			// currency check above already returned on a null value.
			FeeRule tempFeeCharges = feeRuleService.validateDuplicateFeeRule(organization.getOrganizationId(),transactionType.getTransTypeCode(),currency.getLookupCode(),user.getCoBrand() == null ? null : user.getCoBrand().getCobrandId());
			// A non-null result means a matching rule already exists. The message names the
			// transaction type, the organization name and the currency code.
			if(tempFeeCharges != null)
			{
				String message = CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.unique.fee", new String[]{transactionType.getTransTypeName(), organization.getName(), currency.getLookupCode()});
				Messagebox.show(message,CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
				lblValidateUniqueTrx.setValue(message);
				lblValidateUniqueTrx.setVisible(true);
				return false;
			}
			
		}catch (BusinessException e) {
			logger.error(e.getMessage());
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			return false;
		} catch (Exception e){
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			return false;
		}
		
		return true;
	}

	// Builds a code from the organization code followed by random digits
	private String generateFeeRateTypeCode() throws BusinessException {
		// Seeded with the current time in milliseconds.
		Random random = new Random((new Date()).getTime());
		char values[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		String code = organization.getOrganizationCode();
		// Each attempt starts again from the organization code and appends FEE_CHARGES_CODE_LENGTH
		// random digits. For example, with prefix ORG and a length of 4, one attempt could give
		// ORG0731.
		do {
			code = organization.getOrganizationCode();
			for (int i = 0; i < WebConstant.FEE_CHARGES_CODE_LENGTH; i++) {
				int idx = random.nextInt(values.length);
				code = code + values[idx];
			}
		} while (!feeRuleService.validateFeeRuleByCode(code)
				|| ValidatorUtil.isEmpty(code));

		return code;
	}
}
