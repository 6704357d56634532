/*
 * Builds a ZK form for creating a cashback rule and saves it. doAfterCompose gets the services
 * from Spring and uses the user's function group to decide whether the co-brand list is shown. It
 * then fills the value-type, transaction-type and co-brand lists, each led by an item whose value
 * is null. Selection listeners keep the cobrand field and the merchant list in step with the form.
 * onClick$btnSave reads the shared organization and cobrand fields and the lists, and stops with a
 * message box at the first failed check; otherwise it saves a new Cashback, records an activity
 * and returns to the search page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Cashback;
import draritor.va.core.entity.CoBrand;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.repository.CoBrandRepository;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.CashbackService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.OrganizationUnitService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CashbackComposerAdd extends CommonComposer {
	
	/** The Constant serialVersionUID. */
	private static final long 			serialVersionUID 		  = -8779912292509939199L;
	
	/** The Constant logger. */
	private static final Logger logger 					 		  = Logger.getLogger(CashbackComposerAdd.class);
	
	/**
	 * Passed to navigateTo on both the back path and the successful-save path.
	 */
	private Window                                    winCashbackAdd;
	
	/**
	 * Set only for the SYS_ADM and CO_BUS_ADM function groups; onClick$btnSave uses whether it is
	 * null to choose between the organization and the co-brand duplicate check.
	 */
	private Organization                              organization;
	
	private TransactionTypeService                    transactionTypeService; 
	
	private CashbackService                           cashbackService;
	
	private OrganizationService                       organizationService;
	
	private LookupService                             lookupService;
	
	private OrganizationUnitService					  organizationUnitService;
	
	private ActivityService								activityService;
	
	private CoBrandRepository						  coBrandRepository;
	
	private User 										user;
	
	private Listbox										lbTrxType;
	
	private Listbox										lbCobrand;
	
	private Listbox										lbValueType;
	
	private Listbox										lbMerchants;
	
	private Textbox										txtCashbackName;
	
	private Textbox										txtCashbackValue;
	
	/**
	 * Row holding the co-brand list, hidden for users outside the two admin function groups.
	 */
	private Row											selectedCobrand;
	
	private Datebox										dbFrom;
	private Datebox										dbTo;
	
	/**
	 * For ordinary users this is their own co-brand. For admins it is the last non-null choice in
	 * lbCobrand, and it stays null if they never pick one.
	 */
	private CoBrand										cobrand;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		activityService         		 = (ActivityService) SpringUtil.getBean("activityService");
		
		organizationService 			 = (OrganizationService) SpringUtil.getBean("organizationService");
		
		cashbackService 				 = (CashbackService)SpringUtil.getBean("cashbackService");
		
		coBrandRepository                = (CoBrandRepository) SpringUtil.getBean("coBrandRepository");
		
		lookupService          		 	 = (LookupService) SpringUtil.getBean("lookupService");
		
		transactionTypeService           = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		
		organizationUnitService          = (OrganizationUnitService) SpringUtil.getBean("organizationUnitService");
		
		user                             = ContextHelper.getUser();
		
		// Both dates default to the current day, so an untouched form gives a range from today to
		// today.
		dbFrom.setValue(new Date());
		dbTo.setValue(new Date());
	
		// Only the SYS_ADM and CO_BUS_ADM groups may pick a co-brand. Any other user is bound to
		// their own co-brand and organization stays null, which later sends the duplicate check
		// through cobrand.
		if(!user.getFunctionGroup().getFunctionGroupCode().equals("SYS_ADM") && !user.getFunctionGroup().getFunctionGroupCode().equals("CO_BUS_ADM"))
		{
			selectedCobrand.setVisible(false);
			cobrand = user.getCoBrand();
		}
		else 
		{
			// Admins get every co-brand the repository returns, after a leading item whose null
			// value means nothing is chosen yet.
			List<CoBrand> cobrands = (List<CoBrand>) coBrandRepository.findAll();
			Listitem pleaseSelectValueCobrand = new Listitem();
			pleaseSelectValueCobrand.setValue(null);
			pleaseSelectValueCobrand.setLabel(CommonFns.getLabel( "va.common.pleaseselect" ));
			pleaseSelectValueCobrand.setParent(lbCobrand);
			pleaseSelectValueCobrand.setSelected(true);
			
			for ( CoBrand cobrand : cobrands ) {
				Listitem listitem = new Listitem();
				listitem.setValue(cobrand);
				listitem.setLabel( cobrand.getName() );
				listitem.setParent(lbCobrand);
			}
			
			selectedCobrand.setVisible(true);
			// The organization is loaded by the user's organization id, so an admin's cashback is
			// checked for duplicates and saved against that organization.
			organization     		         = organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
		}
		
		// onClick$btnSave compares the lookup codes of these value types with PERCENTAGE and
		// FIXED_RATE to decide which amount field gets the entered value.
		List<Lookup> valueTypes             = lookupService.getLookupByLookupGroupCode("VALUE_TYPE", 0, -1);
		
		Listitem pleaseSelectValueType = new Listitem();
		pleaseSelectValueType.setValue(null);
		pleaseSelectValueType.setLabel(CommonFns.getLabel( "va.common.pleaseselect" ));
		pleaseSelectValueType.setParent(lbValueType);
		pleaseSelectValueType.setSelected(true);
		
		for ( Lookup lookup : valueTypes ) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel( lookup.getLookupValue() );
			listitem.setParent(lbValueType);
		}
		
		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
		
		Listitem pleaseSelectTrxType = new Listitem();
		pleaseSelectTrxType.setValue(null);
		pleaseSelectTrxType.setLabel(CommonFns.getLabel( "va.common.pleaseselect" ));
		pleaseSelectTrxType.setParent(lbTrxType);
		pleaseSelectTrxType.setSelected(true);
		
		for ( TransactionType transactionType : transactionTypes ) 
		{
			// Transaction types with code BILL are left out, so no cashback can be added for them
			// here.
			if(!transactionType.getTransTypeCode().equals("BILL"))
			{
				Listitem listitem = new Listitem();
				listitem.setValue(transactionType);
				listitem.setLabel( transactionType.getTransTypeName() );
				listitem.setParent(lbTrxType);
			}
		}
		
		// The merchant list starts hidden and is shown only after MRCPAY is picked as the
		// transaction type.
		lbMerchants.setVisible(false);
		lbTrxType.addEventListener(Events.ON_SELECT, event -> {
			// Picking the leading null item changes nothing, so the merchant list keeps whatever
			// visibility and items it had.
			if (lbTrxType.getSelectedItem().getValue() != null) 
			{
				TransactionType type = lbTrxType.getSelectedItem().getValue();
				if(type.getTransTypeCode().equals("MRCPAY"))
				{
					lbMerchants.setVisible(true);
					// The items are cleared before refilling, so reselecting MRCPAY does not add
					// the merchants a second time.
					lbMerchants.getItems().clear();
					// Merchants are looked up by the user's organization id, whichever co-brand is
					// chosen.
					List<OrganizationUnit> orgUnit = organizationUnitService.findbyParameter("MERCHANT", user.getOrganization().getOrganizationId(), 
																						  null, null, null, null, null, 0, -1);

					Listitem pleaseSelectMerchant = new Listitem();
					pleaseSelectMerchant.setValue(null);
					pleaseSelectMerchant.setLabel(CommonFns.getLabel( "va.common.pleaseselect" ));
					pleaseSelectMerchant.setParent(lbMerchants);
					
					for ( OrganizationUnit merchant: orgUnit ) 
					{
						Listitem listitem1 = new Listitem();
						listitem1.setValue(merchant);
						listitem1.setLabel( merchant.getUnit().getName());
						listitem1.setParent(lbMerchants);
					}
				}
				else 
				{
					lbMerchants.setVisible(false);
				}
			}
		});
		
		lbCobrand.addEventListener(Events.ON_SELECT, event -> {
			// A null choice is ignored, so going back to the leading item keeps the co-brand
			// picked before.
			if (lbCobrand.getSelectedItem().getValue() != null) 
			{
				cobrand  = lbCobrand.getSelectedItem().getValue();
			}
		});
	}
	
	public void onClick$btnBack() 
	{
		navigateTo("~./va/admin/systemsettingmanagement/cashbackSearch.zul", null, winCashbackAdd);
	}
	
	public void onClick$btnSave() 
	{
		boolean next = true;
		
		try 
		{
			// The leading item's null value is how an unchosen transaction type is detected.
			TransactionType trxType = lbTrxType.getSelectedItem().getValue();
			
			if(trxType == null)
			{
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.feecharges.message.select.trx"),
				CommonFns.getLabel("va.common.error"),
				Messagebox.OK, Messagebox.EXCLAMATION);	
		    	next = false;
		    	
		    	return;
			}
			
			// Names must be unique: any cashback found under this name blocks the save.
			if(cashbackService.findByName(txtCashbackName.getValue()) != null)
			{
				Messagebox.show("Cashback Name Already Exist ", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);	
		    	next = false;
		    	
		    	return;
			}
			
			if(lbValueType.getSelectedItem().getValue() == null)
			{
				Messagebox.show("Rate Type Empty", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);	
		    	next = false;
		    	
		    	return;
			}
			
			// Admins are checked per organization and transaction type, others per co-brand and
			// transaction type, so only one cashback is allowed for each pair. For an admin the
			// organization is set, so the chosen co-brand plays no part in this check.
			if(organization != null)
			{
				if(cashbackService.findByTransactionType(organization.getOrganizationId(), trxType.getTransTypeCode()) != null)
				{
					Messagebox.show("Cashback for this Transaction Already Exist ", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
					next = false;
			    	
			    	return;
				}
			}
			else 
			{
				// Only non-admins reach this branch, so cobrand here is the user's own co-brand.
				if(cashbackService.findByTransactionTypeCobrand(cobrand.getCobrandId(), trxType.getTransTypeCode()) != null)
				{
					Messagebox.show("Cashback for this Transaction Already Exist ", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
					next = false;
			    	
			    	return;
				}
			}
			
			if(next)
			{
				// The value-type check above has already returned on the null leading item, so the
				// selected value here is a Lookup.
				String valueType = ((Lookup) lbValueType.getSelectedItem().getValue()).getLookupCode();
				
				Cashback cashback = new Cashback();
				cashback.setCashbackName(txtCashbackName.getValue());
				cashback.setTransactionTypeCode(trxType.getTransTypeCode());
				cashback.setCreatedDate(new Date());
				cashback.setEffectiveDateFrom(dbFrom.getValue());
				cashback.setEffectiveDateTo(dbTo.getValue());
				cashback.setValueType(valueType);
				// An admin's cashback can carry both the organization and the chosen co-brand; a
				// non-admin's carries only the co-brand.
				cashback.setOrganization(organization);
				cashback.setCobrand(cobrand);
				// The merchant list is shown only for a merchant payment; its "please select" item
				// leaves the merchant unset.
				cashback.setUnit(lbMerchants.isVisible() && lbMerchants.getSelectedIndex() > 0 ? ((OrganizationUnit) lbMerchants.getSelectedItem().getValue()).getUnit() : null);
				
				// A lookup code other than these two leaves both percentage and rate unset.
				if(valueType.equalsIgnoreCase("PERCENTAGE"))
				{
					// A non-numeric value makes BigDecimal throw NumberFormatException, which the
					// catch below reports before anything is saved.
					cashback.setPercentage(new BigDecimal(txtCashbackValue.getValue()));
					cashback.setRate(null);
				}
				else if(valueType.equalsIgnoreCase("FIXED_RATE"))
				{
					cashback.setPercentage(null);
					cashback.setRate(new BigDecimal(txtCashbackValue.getValue()));;
				}
				
				cashbackService.save(cashback);
				
				// The activity text names the organization when one is set, and otherwise the
				// co-brand.
				activityService.createActivity(ContextHelper.getUser().getLoginId(), null, "Cashback Settings", 
						"Admin user "+ ContextHelper.getUser().getLoginId() +" Adding "+ cashback.getCashbackName() +" for : " 
						+ (cashback.getOrganization() != null ? cashback.getOrganization().getName() : cashback.getCobrand().getName()), "APPROVE", 
						"SETTLED", "");
		    	
		    	Messagebox.show(CommonFns.getLabel("va.admin.billermanagement.manage.message.save.biller"),
				CommonFns.getLabel("va.common.success"),
				Messagebox.OK, Messagebox.INFORMATION);	
		    	
		    	navigateTo("~./va/admin/systemsettingmanagement/cashbackSearch.zul", null, winCashbackAdd);
			}
		}
		catch (WrongValueException | BusinessException | NumberFormatException e)
		{
			e.printStackTrace();
			// Any of the caught exceptions shows a generic failure and leaves the user on the form
			// with the entered values.
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
}
