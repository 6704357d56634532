/*
 * Builds a ZK form for changing an existing cashback and writes the changes back to it.
 * doAfterCompose takes the Cashback from arg under the key cashback and copies its name, amount
 * and dates into the fields. It also fills the transaction-type and value-type lists with the
 * stored choices preselected. A listener on the transaction-type list loads the merchants when
 * MRCPAY is picked and preselects the stored unit. onClick$btnUpdate logs an activity, copies the
 * form into the same Cashback object and saves it; both exits pass that object back to the search
 * page through getArgs.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Cashback;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.CashbackService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.OrganizationUnitService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CashbackComposerEdit extends CommonComposer {
	
	/** The Constant serialVersionUID. */
	private static final long 			serialVersionUID 		  = 8561890348351600123L;
	
	/** The Constant logger. */
	private static final Logger logger 					 		  = Logger.getLogger(CashbackComposerEdit.class);
	
	/**
	 * Passed to navigateTo on both the back exit and the update exit.
	 */
	private Window                                    winCashbackEdit;
	
	private Organization                              organization;
	
	private TransactionTypeService                    transactionTypeService; 
	
	private CashbackService                           cashbackService;
	
	private OrganizationService                       organizationService;
	
	private OrganizationUnitService					  organizationUnitService;
	
	private LookupService                             lookupService;
	
	private ActivityService								activityService;
	
	private User 										user;
	
	private Listbox										lbTrxType;
	
	private Listbox										lbValueType;
	
	private Listbox										lbMerchants;
	
	private Textbox										txtCashbackName;
	
	private Textbox										txtCashbackValue;
	
	private Datebox										dbFrom;
	private Datebox										dbTo;
	
	/**
	 * The cashback being edited. The form writes into this same object, so after a failed update
	 * the object passed back to the search page already holds the form's values.
	 */
	private Cashback									cashback;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		// The page must be opened with a Cashback under the key cashback, since the lines below
		// read its fields directly.
		cashback							= (Cashback)arg.get("cashback");
		
		activityService         		 	= (ActivityService) SpringUtil.getBean("activityService");
		
		cashbackService 				 	= (CashbackService) SpringUtil.getBean("cashbackService");
		
		transactionTypeService           	= (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		
		lookupService          		 	 	= (LookupService) SpringUtil.getBean("lookupService");
		
		organizationUnitService          	= (OrganizationUnitService) SpringUtil.getBean("organizationUnitService");
		
		txtCashbackName.setValue(cashback.getCashbackName());
		
		// Only the amount matching the stored value type is copied; with any other value type the
		// amount box is left untouched.
		if(cashback.getValueType().equalsIgnoreCase("PERCENTAGE"))
		{
			txtCashbackValue.setValue(cashback.getPercentage().toString());
		}
		else if(cashback.getValueType().equalsIgnoreCase("FIXED_RATE"))
		{
			txtCashbackValue.setValue(cashback.getRate().toString());
		}
		
		dbFrom.setValue(cashback.getEffectiveDateFrom());
		dbTo.setValue(cashback.getEffectiveDateTo());
		
		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
		
		Listitem pleaseSelectTrxType = new Listitem();
		pleaseSelectTrxType.setValue(null);
		pleaseSelectTrxType.setLabel(CommonFns.getLabel( "va.common.pleaseselect" ));
		// Unlike on the add screen, the leading item is not selected, so the stored type stays the
		// selection. A stored BILL code matches no item, because BILL is skipped below.
		pleaseSelectTrxType.setParent(lbTrxType);
		
		for ( TransactionType transactionType : transactionTypes ) 
		{
			if(!transactionType.getTransTypeCode().equals("BILL"))
			{
				Listitem listitem = new Listitem();
				if(transactionType.getTransTypeCode().equals(cashback.getTransactionTypeCode()))
				{
					listitem.setSelected(true);
				}
				listitem.setValue(transactionType);
				listitem.setLabel( transactionType.getTransTypeName() );
				listitem.setParent(lbTrxType);
			}
		}
		
		// The listener is added after the preselection, so the merchant list stays hidden on
		// opening, even for a stored MRCPAY cashback, until the user picks a transaction type
		// again.
		lbMerchants.setVisible(false);
		lbTrxType.addEventListener(Events.ON_SELECT, new SerializableEventListener<Event>() {

			public void onEvent(Event event) throws Exception 
			{
				// Selecting the leading null item leaves the merchant list as it was.
				if (lbTrxType.getSelectedItem().getValue() != null) 
				{
					TransactionType type = lbTrxType.getSelectedItem().getValue();
					if(type.getTransTypeCode().equals("MRCPAY"))
					{
						lbMerchants.setVisible(true);
						// Cleared so that repeated MRCPAY picks do not add the merchants again.
						lbMerchants.getItems().clear();
						// Merchants come from the cashback's organization, or for a co-brand's
						// cashback from the user's, as on the add screen. The one whose unit id
						// matches the stored unit is preselected, and none is when the cashback
						// has no unit.
						List<OrganizationUnit> orgUnit = organizationUnitService.findbyParameter("MERCHANT", (cashback.getOrganization() != null ? cashback.getOrganization() : ContextHelper.getUser().getOrganization()).getOrganizationId(), null, null, null, null, null, 0, -1);

						Listitem pleaseSelectMerchant = new Listitem();
						pleaseSelectMerchant.setValue(null);
						pleaseSelectMerchant.setLabel(CommonFns.getLabel( "va.common.pleaseselect" ));
						pleaseSelectMerchant.setParent(lbMerchants);
						
						for ( OrganizationUnit merchant: orgUnit ) 
						{
							Listitem listitem = new Listitem();
							if(cashback.getUnit() != null)
							{
								if(merchant.getUnit().getUnitId().equals(cashback.getUnit().getUnitId()))
								{
									listitem.setSelected(true);
								}
							}
							
							listitem.setValue(merchant);
							listitem.setLabel( merchant.getUnit().getName());
							listitem.setParent(lbMerchants);
						}
					}
					else 
					{
						lbMerchants.setVisible(false);
					}
				}
			}
		});
		
		
		List<Lookup> valueTypes             = lookupService.getLookupByLookupGroupCode("VALUE_TYPE", 0, -1);
		
		Listitem pleaseSelectValueType = new Listitem();
		pleaseSelectValueType.setValue(null);
		pleaseSelectValueType.setLabel(CommonFns.getLabel( "va.common.pleaseselect" ));
		pleaseSelectValueType.setParent(lbValueType);
		
		// Preselection compares lookup codes exactly, while the amount handling above and in
		// onClick$btnUpdate compares the value type ignoring case.
		for ( Lookup lookup : valueTypes ) {
			Listitem listitem = new Listitem();
			if(lookup.getLookupCode().equals(cashback.getValueType()))
			{
				listitem.setSelected(true);
			}
			listitem.setValue(lookup);
			listitem.setLabel( lookup.getLookupValue() );
			listitem.setParent(lbValueType);
		}
		
	}
	
	public void onClick$btnBack() 
	{
		// Back passes the cashback as it was loaded, since only onClick$btnUpdate writes into it.
		navigateTo("~./va/admin/systemsettingmanagement/cashbackSearch.zul", getArgs(cashback), winCashbackEdit);
	}
	
	/**
	 * Puts the cashback under the key cashback, the same key doAfterCompose reads, for both exits
	 * to the search page.
	 */
	public Map<String, Object> getArgs(Cashback cashback) 
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("cashback", cashback);
		return args;
	}
	
	/**
	 * The activity is logged before saving, so it is recorded even when the value is not a number
	 * or save throws a BusinessException; the failure is shown. Either way the user is sent back
	 * to the search page.
	 */
	public void onClick$btnUpdate() 
	{
		try 
		{
			// The log names the organization when one is set, and otherwise the co-brand, as on
			// the add screen.
			activityService.createActivity(ContextHelper.getUser().getLoginId(), null, "Cashback Settings", 
					"Admin user "+ ContextHelper.getUser().getLoginId() +" Editing "+ cashback.getCashbackName() +" for : " 
					+ (cashback.getOrganization() != null ? cashback.getOrganization().getName() : cashback.getCobrand().getName()), "APPROVE", 
					"SETTLED", "");
			
			// The fields are set from the form as the add screen sets them.
			String valueType = ((Lookup) lbValueType.getSelectedItem().getValue()).getLookupCode();
			cashback.setCashbackName(txtCashbackName.getValue());
			cashback.setTransactionTypeCode(((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
			cashback.setEffectiveDateFrom(dbFrom.getValue());
			cashback.setEffectiveDateTo(dbTo.getValue());
			cashback.setValueType(valueType);
			// One of percentage and rate gets the parsed value and the other is cleared. For
			// example, switching from FIXED_RATE to PERCENTAGE with value 5 sets percentage to 5
			// and rate to null. A value type matching neither clears both.
			cashback.setPercentage(valueType.equalsIgnoreCase("PERCENTAGE") ? new BigDecimal(txtCashbackValue.getValue()) : null);
			cashback.setRate(valueType.equalsIgnoreCase("FIXED_RATE") ? new BigDecimal(txtCashbackValue.getValue()) : null);
			// The merchant is read back when its list is shown, that is after merchant payment was
			// chosen here; another transaction type has none.
			if(lbMerchants.isVisible())
			{
				cashback.setUnit(lbMerchants.getSelectedIndex() > 0 ? ((OrganizationUnit) lbMerchants.getSelectedItem().getValue()).getUnit() : null);
			}
			else if(!cashback.getTransactionTypeCode().equals("MRCPAY"))
			{
				cashback.setUnit(null);
			}
			cashbackService.save(cashback);
		}
		catch (BusinessException | NumberFormatException e) 
		{
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
		
		navigateTo("~./va/admin/systemsettingmanagement/cashbackSearch.zul", getArgs(cashback), winCashbackEdit);
	}
	
}
