/*
 * Creates a refund rule from an organization, a transaction type, a destination type and a VA
 * destination. doAfterCompose loads the services, reads the logged-in user, builds the destination
 * type map and fills the list boxes. Each list box starts with a null-valued "please select" item.
 * The organization list is filled only for SYS_ADM logins. Save checks the inputs in a fixed order
 * and searches for an existing rule with the same values. If none is found, it saves a new rule
 * and returns to the refund rules management page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.DestinationType;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.RefundRules;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.DestinationTypeService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.RefundRulesService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Page Controller for mt_refund_rules menu 
 */
public class RefundRulesAddComposer extends CommonComposer{
	
	private static final long serialVersionUID = 1750443191052325653L;

	private static final Logger logger = Logger.getLogger(RefundRulesAddComposer.class);
	private Window winRefundRulesAdd;
	private Textbox txtVaDestination;
	/**
	 * The first item of each list box is the "please select" entry, whose value is null, so a null
	 * value means nothing real was chosen.
	 */
	private Listbox lbCo, lbTrxType, lbDestinationType;
	private Row rowCo;
	
	private OrganizationService organizationService;
	private TransactionTypeService transactionTypeService;
	private RefundRulesService refundRulesService;
	private DestinationTypeService destinationTypeService;
	
	private User admin;
	private boolean isLoginSuperAdmin;
	/**
	 * Maps destination type code to name. Because it is a HashMap, the destination list follows
	 * map iteration order, not the order the service returns.
	 */
	private Map<String,String> destinationMaps = new HashMap<String, String>();
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		loadServices();
		
		admin = ContextHelper.getUser();
		// Only a login whose type is SYS_ADM, trimmed and compared ignoring case, sees the
		// organization row. For other logins lbCo is never filled, and Save uses the admin's own
		// organization.
		isLoginSuperAdmin = false;
		
		// This must run before lbDestinationType is filled below, since that list is built from
		// this map.
		listDestTypesToMap();
		
		if (admin.getType().trim().equalsIgnoreCase("SYS_ADM")) {			
			rowCo.setVisible(true);
			isLoginSuperAdmin = true;
			initListbox(lbCo);
			List<Organization> listCO = organizationService.getAllOrganization();
			for(Organization organization: listCO){
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbCo);
			}
		}else{
			rowCo.setVisible(false);
			isLoginSuperAdmin = false;
		}
		
		initListbox(lbTrxType);
		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();				
		for (TransactionType transactionType : transactionTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(transactionType);
			listitem.setLabel(transactionType.getTransTypeName());
			listitem.setParent(lbTrxType);
		}
		
		initListbox(lbDestinationType);
		// Each item's value is the destination type code and its label is the name; Save stores
		// the code.
		for(String key:destinationMaps.keySet()){
			Listitem listitem = new Listitem();
			listitem.setValue(key);
			listitem.setLabel(destinationMaps.get(key));
			listitem.setParent(lbDestinationType);
		}
	}
	
	
	/**
	 * If two destination types share a code, the later one overwrites the earlier, so only one
	 * list item appears for that code.
	 */
	private void listDestTypesToMap() throws BusinessException{
		List<DestinationType> destTypes = destinationTypeService.getAllDestinationType();
		destinationMaps = new HashMap<String, String>();		
		for(DestinationType destinationType: destTypes){
			destinationMaps.put(destinationType.getDestinationTypeCode(), destinationType.getDestinationTypeName());
		}		
	}
	
	private void loadServices(){
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		refundRulesService = (RefundRulesService) SpringUtil.getBean("refundRulesService");
		destinationTypeService = (DestinationTypeService) SpringUtil.getBean("destinationTypeService");		
	}
	
	/**
	 * Save Refund Rules
	 * @throws InterruptedException
	 */
	public void onClick$btnSave() throws InterruptedException {
		try {
			
			RefundRules search = new RefundRules();
			// The search probe is built before validation and is used only by the duplicate check.
			// A null selection becomes an empty string, and any other value becomes its string
			// form.
			search.setDestinationType(lbDestinationType.getSelectedItem().getValue()==null?"":lbDestinationType.getSelectedItem().getValue()+"");
			search.setVaDestination(txtVaDestination.getValue()+"");
			// If no organization item is selected or its value is null, the admin's own
			// organization is used. For non-SYS_ADM logins lbCo holds no items, so this fallback
			// is always taken.
			Organization org = lbCo.getSelectedItem() != null && lbCo.getSelectedItem().getValue() != null ? (Organization) lbCo.getSelectedItem().getValue() : admin.getOrganization();
			search.setOrganization(org);
			TransactionType trxType = lbTrxType.getSelectedItem().getValue();
			search.setTransactionTypeCode(trxType==null?null:trxType.getTransTypeCode());	
			
			// isLoginSuperAdmin is tested first. For other logins lbCo has no selected item, so
			// the short circuit avoids calling getValue on null.
			if(isLoginSuperAdmin && lbCo.getSelectedItem().getValue() == null){	
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.select.co"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}else if(lbTrxType.getSelectedItem().getValue() == null){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.select.transactiontype"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);	
			}else if(lbDestinationType.getSelectedItem().getValue() == null){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.select.destination.type"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}else if(txtVaDestination.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.fill.va.destination"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}else if(refundRulesService.searchRefundRules(search, 0, -1).size()>0){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.registered"),	CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}else{
				
				RefundRules newRefundRules = new RefundRules();
				newRefundRules.setDestinationType(lbDestinationType.getSelectedItem().getValue()==null?"":lbDestinationType.getSelectedItem().getValue()+"");
				newRefundRules.setVaDestination(txtVaDestination.getValue()+"");
				newRefundRules.setOrganization(org);	
				// The cast is non-null here because a null transaction type was rejected above.
				newRefundRules.setTransactionTypeCode(((TransactionType)lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
				
				refundRulesService.saveRefundRules(newRefundRules);
				
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.save"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
				// The management page is opened with no arguments.
				navigateTo("~./va/admin/systemsettingmanagement/refundRulesManagement.zul", null, winRefundRulesAdd);
				
			}
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	/**
	 * Cancel Refund Rules
	 */
	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/refundRulesManagement.zul", null, winRefundRulesAdd);
	}
	
	/**
	 * Adds a null-valued prompt item and selects it. It is called before the real items are added,
	 * so it is always first, and getSelectedItem is not null until the user picks something.
	 */
	private void initListbox(Listbox listbox){
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		pleaseSelect.setSelected(true);
	}
}
