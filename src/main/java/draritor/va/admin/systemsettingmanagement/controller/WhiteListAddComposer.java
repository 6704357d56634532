/*
 * Runs the screen for adding a whitelist entry. On composition it fills the organization and type
 * listboxes, each starting with a selected placeholder whose value is null. Save checks the inputs
 * in a fixed order and shows only the first failure. It then builds a WhiteList stamped with the
 * current date and the user captured at composition, saves it through the service, and returns to
 * the search page. Cancel returns to the same page without saving.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.entity.WhiteList;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.WhiteListService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class WhiteListAddComposer extends CommonComposer{

	private static final Logger logger = Logger.getLogger(WhiteListAddComposer.class);
	private OrganizationService organizationService;
	private WhiteListService whiteListService;
	private User user;
	private Listbox lbSelectCO;
	private Listbox lbType;
	private Window winWhiteListAdd;
	private Textbox ipAddress, description;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		// Both services are fetched from the Spring context by bean name, and the user is read
		// once here; save later uses that user's id as the creator.
		whiteListService = (WhiteListService) SpringUtil.getBean("whiteListService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		user = ContextHelper.getUser();
		
//		init org
		Listitem pleaseSelectCO = new Listitem();
		// A null value marks "nothing chosen", and save treats it as a validation failure.
		pleaseSelectCO.setValue(null);
		pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCO.setParent(lbSelectCO);
		// Preselecting the placeholder means save reads a selected item even if the user never
		// touches the list.
		pleaseSelectCO.setSelected(true);
		
		List<Organization> listCO = organizationService.getAllOrganization();
		for (Organization organization : listCO) {
            Listitem listitem = new Listitem();
            // The item holds the Organization entity itself, and save copies that object straight
            // into the new entry.
            listitem.setValue(organization);
            listitem.setLabel(organization.getName());
            listitem.setParent(lbSelectCO);
        }
		
//		init type
		Listitem pleaseSelectType = new Listitem();
		// Same placeholder pattern as the organization list; a null value here fails the type
		// check on save.
		pleaseSelectType.setValue(null);
		pleaseSelectType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectType.setParent(lbType);
		pleaseSelectType.setSelected(true);
		
		Listitem scp = new Listitem();
        // These values are read as Long on save and are the keys of the type label maps in the
        // search and edit screens, so all three places must use the same constants.
        scp.setValue(TransactionConstant.SCP_TYPE);
        scp.setLabel("SCP TYPE");
        scp.setParent(lbType);
        
        Listitem non = new Listitem();
        non.setValue(TransactionConstant.NONSCP_TYPE);
        non.setLabel("NON SCP TYPE");
        non.setParent(lbType);
        
        Listitem other = new Listitem();
        other.setValue(TransactionConstant.OTHER_TYPE);
        other.setLabel("OTHER TYPE");
        other.setParent(lbType);
		
	}
	
	/**
	 * Leaves the page without saving; anything typed is discarded.
	 */
	public void onClick$btnCancel() throws BusinessException {
        navigateTo("~./va/admin/systemsettingmanagement/whiteListSearch.zul", null, winWhiteListAdd);
	}

	public void onClick$btnSave() throws BusinessException {
		Organization organization = null;
		Long type = null;
		
		// Both values come back from the selected items, so the placeholder yields null for either
		// one.
		organization = lbSelectCO.getSelectedItem().getValue();
		type = lbType.getSelectedItem().getValue();
		
		if (organization == null) {
			String msg = CommonFns.getLabel("va.admin.systemsettingmanagement.whitelist.validation.co");
			showError(msg);
		}
		else if (type == null) {
			String msg = CommonFns.getLabel("va.admin.systemsettingmanagement.whitelist.validation.type");
			showError(msg);
		}
		else if (ipAddress.getValue().isEmpty() || ipAddress.getValue().trim().equals("")) {
			String msg = CommonFns.getLabel("va.admin.systemsettingmanagement.whitelist.validation.ip.address");
			showError(msg);
		}
		else if (description.getValue().isEmpty() || description.getValue().trim().equals("")) {
			String msg = CommonFns.getLabel("va.admin.systemsettingmanagement.whitelist.validation.description");
			showError(msg);
		}
		else {
			WhiteList wl = new WhiteList();
			wl.setOrganization(organization);
			wl.setType(type);
			// The text is stored as typed, including surrounding spaces; the only check above is
			// that it is not blank.
			wl.setIpAddress(ipAddress.getValue());
			wl.setDescription(description.getValue());
			wl.setCreatedDate(new Date());
			// Comes from the user loaded in doAfterCompose, not from a fresh lookup at save time.
			wl.setCreatedBy(user.getUserId());
			
			whiteListService.save(wl);
			Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.whitelist.message.save"),  CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			navigateTo("~./va/admin/systemsettingmanagement/whiteListSearch.zul", null, winWhiteListAdd);
		}
	}

	@SuppressWarnings("deprecation")
	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
	}
	
	
}
