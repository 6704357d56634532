/*
 * Drives the edit form for a single refund rule. On compose it reloads the stored rule as a
 * "before" snapshot and fills the organization, transaction-type and destination-type listboxes,
 * each with a placeholder first and the rule's current value preselected; only SYS_ADM users see
 * the organization row. On update it builds a search probe from the selections, checks each field
 * in turn, and refuses the change if the search returns another rule with the same values.
 * Otherwise it writes the selections onto the passed-in rule, saves it, records an audit entry
 * comparing generateData text before and after, and returns to the management page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.AuditTrail;
import draritor.va.core.entity.DestinationType;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.RefundRules;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.AuditTrailService;
import draritor.va.core.service.DestinationTypeService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.RefundRulesService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.lang.reflect.Field;
import java.util.Date;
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

public class RefundRulesEditComposer extends CommonComposer {
	
	
	private static final long serialVersionUID = 1750443191051165653L;
	private static final Logger logger = Logger.getLogger(RefundRulesEditComposer.class);
	
	private Window winRefundRulesEdit;
	private Textbox txtVaDestination;
	private Listbox lbCo;
	private Listbox lbTrxType;
	private Listbox lbDestinationType;
	private Row rowCo;
	private OrganizationService organizationService;
	private TransactionTypeService transactionTypeService;
	private RefundRulesService refundRulesService;
	private DestinationTypeService destinationTypeService;
	private User admin;
	private RefundRules refundRules;
	/**
	 * The rule as reloaded from the service when the page opens; generateData turns it into the
	 * audit's "before" text.
	 */
	private RefundRules before;
	/**
	 * True only for a SYS_ADM login; only then does update require a real organization selection.
	 */
	private boolean isLoginSuperAdmin;
	/**
	 * Destination type code to display name. Because it is a HashMap, the destination listbox
	 * follows the map's iteration order, not the order the service returned.
	 */
	private Map<String, String> destinationMaps;
	
	private AuditTrailService auditTrailService;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		loadServices();
		
		admin = ContextHelper.getUser();
		isLoginSuperAdmin = false;
		
		// The rule must be passed in the arg under "refundRules"; its id is read on the next line,
		// so a missing entry fails here.
		refundRules = (RefundRules) arg.get("refundRules");
		before = refundRulesService.getRefundRulesById(refundRules.getRefundRulesId());
		
		// Must run before the destination listbox loop below, which reads this map.
		listDestTypesToMap();
		
		// The type is trimmed and compared ignoring case, so " sys_adm " also counts as SYS_ADM.
		if (admin.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			rowCo.setVisible(true);
			isLoginSuperAdmin = true;
			
			// The placeholder is added and selected first; an organization whose id matches the
			// rule's then takes the selection, so the placeholder stays selected only when none
			// matches.
			initListbox(lbCo);
			
			List<Organization> listCO = organizationService.getAllOrganization();
			for (Organization organization : listCO) {
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbCo);
				
				// Requires the rule to carry an organization; organizations are matched by id, not
				// by object identity.
				if (organization.getOrganizationId().equals(refundRules.getOrganization().getOrganizationId())) {
					listitem.setSelected(true);
				}
			}
			
		} else {
			// For other users lbCo gets no items, so in update its selected item is null and the
			// rule's organization falls back to the admin's own.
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
			
			// Transaction types are matched to the rule by code.
			if (transactionType.getTransTypeCode().equals(refundRules.getTransactionTypeCode())) {
				listitem.setSelected(true);
			}
		}
		
		initListbox(lbDestinationType);
		// Item values are destination type codes (Strings) and labels are their names; the update
		// reads the code back from the value.
		for (String key : destinationMaps.keySet()) {
			Listitem listitem = new Listitem();
			listitem.setValue(key);
			listitem.setLabel(destinationMaps.get(key));
			listitem.setParent(lbDestinationType);
			
			if (key.equals(refundRules.getDestinationType())) {
				listitem.setSelected(true);
			}
		}
		
		txtVaDestination.setValue(refundRules.getVaDestination());
		
	}
	
	/**
	 * Builds destinationMaps from all destination types; if two types share a code, the later one
	 * overwrites the earlier.
	 */
	private void listDestTypesToMap() throws BusinessException {
		List<DestinationType> destTypes = destinationTypeService.getAllDestinationType();
		destinationMaps = new HashMap<>();

		for (DestinationType destinationType : destTypes) {
			destinationMaps.put(destinationType.getDestinationTypeCode(), destinationType.getDestinationTypeName());
		}
	}
	
	/**
	 * Fetches the services by bean name from the Spring context; doAfterCompose calls this before
	 * any service use.
	 */
	private void loadServices() {
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		refundRulesService = (RefundRulesService) SpringUtil.getBean("refundRulesService");
		destinationTypeService = (DestinationTypeService) SpringUtil.getBean("destinationTypeService");
		auditTrailService = (AuditTrailService) SpringUtil.getBean("auditTrailService");
	}
	
	public void onClick$btnUpdate() throws InterruptedException {
		
		  try {
			RefundRules search = new RefundRules();
			
			Organization orgUpdate = new Organization();
			// A SYS_ADM who leaves the placeholder (null value) also falls through to the admin's
			// organization, but the first check below then rejects the request before anything is
			// saved.
			if(lbCo.getSelectedItem()!=null && lbCo.getSelectedItem().getValue()!=null) {
				orgUpdate = lbCo.getSelectedItem().getValue();
			}else {
				orgUpdate = admin.getOrganization();
			}
			
			// The value is a code String, and concatenating "" turns it into one; the placeholder
			// would give "", but the checks below reject it before the probe is used.
			search.setDestinationType(lbDestinationType.getSelectedItem().getValue() == null ? "" : lbDestinationType.getSelectedItem().getValue() + "");
			search.setVaDestination(txtVaDestination.getValue() + "");
			search.setOrganization(orgUpdate);
			// Null when the placeholder is selected, which leaves the probe's code null until the
			// check below stops the request.
			TransactionType trxType = lbTrxType.getSelectedItem().getValue();
			search.setTransactionTypeCode(trxType == null ? null : trxType.getTransTypeCode());
			
			// For a non-SYS_ADM user the flag is false, so the null lbCo selection is never
			// dereferenced.
			if (isLoginSuperAdmin && lbCo.getSelectedItem().getValue() == null) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.select.co"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else if (lbTrxType.getSelectedItem().getValue() == null) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.select.transactiontype"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else if (lbDestinationType.getSelectedItem().getValue() == null) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.select.destination.type"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			} else if(txtVaDestination.getValue().isEmpty()){
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.fill.va.destination"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}else {
				// Any rule returned by the search other than the one being edited counts as a
				// conflict.
				if (refundRulesService.searchRefundRules(search, 0, -1).stream().anyMatch(r -> !r.getRefundRulesId().equals(refundRules.getRefundRulesId()))) {
					// For example, if another rule already has the same organization, transaction
					// type, destination type and VA destination, the edit is refused and nothing
					// is written.
					Messagebox.show(
							CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.registered"),
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
				} else {
					// The selections are copied onto the passed-in rule only after every check and
					// the conflict search pass.
					refundRules.setDestinationType(lbDestinationType.getSelectedItem().getValue() == null ? "" : lbDestinationType.getSelectedItem().getValue() + "");
					refundRules.setVaDestination(txtVaDestination.getValue()+"");
					refundRules.setOrganization(orgUpdate);
					// The checks above exclude the placeholder, so the value here is a
					// TransactionType.
					refundRules.setTransactionTypeCode(((TransactionType) lbTrxType.getSelectedItem().getValue()).getTransTypeCode());
					
					// The rule is saved before the audit. Any failure while building or saving the
					// audit is caught and printed, so the update stands and the success message
					// still appears.
					refundRulesService.updateRefundRules(refundRules);			
					try {
						String stringbefore = generateData(before);
						String stringafter = generateData(this.refundRules);
						
						AuditTrail audit = new AuditTrail();
						
						audit.setCreatedDate(new Date());
						audit.setActor(admin.getLoginId());
						audit.setAction("Edit");
						audit.setMenu("Refund Rules Management");
						audit.setBefore(stringbefore);
						// The audit's organization is the one the rule was saved with, which for a
						// SYS_ADM may differ from the admin's own.
						audit.setOrganizationId(orgUpdate.getOrganizationId());
						audit.setAfter(stringafter);
						auditTrailService.saveaudit(audit);
						
					}catch (IllegalArgumentException | IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.refundrules.message.edit"),
							CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
					navigateTo("~./va/admin/systemsettingmanagement/refundRulesManagement.zul", null, winRefundRulesEdit);
				}
			}
		} catch (BusinessException e) {
			// A BusinessException is logged and shown; the user stays on the page.
			logger.error(e);
			// Covers BusinessException from the conflict search and the update. Nothing is
			// navigated, so the form keeps the user's selections.
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}	
	}
	

	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/refundRulesManagement.zul", null, winRefundRulesEdit);
	}
	
	/**
	 * Adds a placeholder item whose value is null. Every check in update detects "nothing chosen"
	 * by that null, so this must be called before the real items are added.
	 */
	private void initListbox(Listbox listbox) {
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(listbox);
		pleaseSelect.setSelected(true);
	}
	
	
	/**
	 * Builds the audit text by reflection. It reads the declared fields of the rule's runtime
	 * class, keeps those whose names contain transactionTypeCode, destinationType or vaDestination
	 * as "name:value,", then adds "co:value," for each non-null organization field whose name
	 * contains "name". For example, code T1, type D1, destination 123 and organization name Main
	 * give "transactionTypeCode:T1,destinationType:D1,vaDestination:123,co:Main,". Names are
	 * matched by substring, and the order of getDeclaredFields is not guaranteed.
	 */
	public String generateData(RefundRules refundRule) throws IllegalArgumentException, IllegalAccessException {
		StringBuilder sb = new StringBuilder();
		
		for (Field field : refundRule.getClass().getDeclaredFields()) {
		    // Needed to read private fields; without it field.get throws IllegalAccessException.
		    field.setAccessible(true);
		 
		    String name = field.getName();
		    Object value = field.get(refundRule);
		    if(name.contains("transactionTypeCode")||name.contains("destinationType")||name.contains("vaDestination")) {
		    	sb.append(name + ":" + value + ",");	
		    }
		}
		
		  // With no organization the text simply has no co entry.
		  Organization org = refundRule.getOrganization();
		  if(org!=null) {
			  for (Field orgField : org.getClass().getDeclaredFields()) {
		          orgField.setAccessible(true);
		 
		          String orgFieldName = orgField.getName();
		          Object orgFieldValue = orgField.get(org);
		          if(orgFieldValue!=null && orgFieldName.contains("name"))
		          sb.append("co" + ":" + orgFieldValue + ",");
		      }
		  }
			
		return sb.toString();
	 
		}
	
}
