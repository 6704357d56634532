/*
 * Backs a page for creating one SMS content record. On compose it looks up three Spring service
 * beans and fills the organization and content-type list boxes. Each list starts with a "- Select
 * -" entry whose value is null, and that entry starts out selected. The save handler checks the
 * three inputs in turn, then builds a new SmsContent from the chosen organization, the trimmed
 * text and the chosen type's auth code. It saves that record and returns to the search page, while
 * cancel returns without saving.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.TextUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.ContentType;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.SmsContent;
import draritor.va.core.entity.User;
import draritor.va.core.service.ContentTypeService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SmsContentService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SmsContentAddComposer extends CommonComposer {
    
	Logger log = LoggerFactory.getLogger(getClass());
	private Window winSmsContentAdd;
	/**
	 * Organization choices: each item's value is an Organization, or null for the placeholder, and
	 * save reads that value to tell whether a choice was made.
	 */
	private Listbox lbSelectCO;
	/**
	 * Content-type choices: item values are ContentType objects, or null for the placeholder.
	 */
	private Listbox lbType;
	private Textbox txtContents;
	
	private OrganizationService organizationService;
	private SmsContentService smsContentService;
	private ContentTypeService contentTypeService;
	
	private User user;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		smsContentService = (SmsContentService) SpringUtil.getBean("smsContentService");
		contentTypeService = (ContentTypeService) SpringUtil.getBean("contentTypeService");
		user = ContextHelper.getUser();
		
		// The placeholder is attached before the loop, so it stays first; because it starts
		// selected, an untouched form fails the organization check on save.
		List<Organization> listCO = organizationService.getAllOrganization();
		Listitem coItem = new Listitem();
		coItem.setValue(null);
		coItem.setLabel("- Select -");
		coItem.setParent(lbSelectCO);
		coItem.setSelected(true);
		
		for (Organization organization : listCO) {
			Listitem item = new Listitem();
			item.setValue(organization);
			item.setLabel(organization.getName());
			item.setParent(lbSelectCO);
		}
		
		// Only content types registered under the SMS auth type are offered.
		List<ContentType> typeList = contentTypeService.findAllByAuthType("SMS");
		Listitem contentTypeItem = new Listitem();
		contentTypeItem.setValue(null);
		contentTypeItem.setLabel("- Select -");
		contentTypeItem.setParent(lbType);
		contentTypeItem.setSelected(true);
		// Sorting happens before the items are built, so the labels appear ordered by description
		// while the already-attached placeholder stays on top; a null description would make the
		// comparator throw.
		typeList.sort(Comparator.comparing(ContentType::getDescription));
		
		for (ContentType type : typeList) {
			Listitem item = new Listitem();
			item.setValue(type);
			item.setLabel(type.getDescription());
			item.setParent(lbType);
		}
	}
	
	public void onClick$btnCancel() throws BusinessException {
		navigateTo("~./va/admin/systemsettingmanagement/smsContentSearch.zul", null, winSmsContentAdd);
	}
	
	/**
	 * Checks run in a fixed order (organization, text, type) and only the first failure is shown;
	 * nothing is saved unless all three pass.
	 */
	public void onClick$btnSave() throws BusinessException {
		log.info("start save email content");
		if(lbSelectCO.getSelectedItem().getValue() == null) {
			showError(CommonFns.getLabel("va.admin.systemsettingmanagement.sms.validation.co"));
		} else if(ValidatorUtil.isEmpty(txtContents.getValue())) {
			showError(CommonFns.getLabel("va.admin.systemsettingmanagement.sms.validation.content"));
		}  else if(TextUtil.isEmpty(lbType.getSelectedItem().getValue())) {
			showError(CommonFns.getLabel("va.admin.systemsettingmanagement.sms.validation.type"));
		} else {
			// Reached only when the type value is not empty, so this is a chosen ContentType and
			// not the placeholder's null.
			ContentType type = lbType.getSelectedItem().getValue();
			
			// The record stores the type's auth code rather than the ContentType itself, and the
			// text is trimmed, so surrounding whitespace never reaches the saved record.
			SmsContent sms = new SmsContent((Organization)lbSelectCO.getSelectedItem().getValue(), txtContents.getValue().trim(), type.getAuthCode());
			
			smsContentService.save(sms);
			log.info("Sms content has been saved!");
			
			Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.sms.message.save"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			// Navigation happens only on a successful save; when a check fails the page stays as
			// it is so the input can be corrected.
			navigateTo("~./va/admin/systemsettingmanagement/smsContentSearch.zul", null, winSmsContentAdd);
		}
	}
	
	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
	}

}
