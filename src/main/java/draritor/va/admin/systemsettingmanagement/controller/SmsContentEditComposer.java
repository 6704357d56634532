/*
 * Backs a page for editing an existing SMS content record, passed in under the "smsContent"
 * argument as the search page's edit button supplies it. On compose it fills the organization and
 * content-type list boxes as the add page does, but preselects the entries that match the record,
 * and copies the record's text into the text box. Save runs the same three checks, writes the
 * chosen organization, the trimmed text and the type's auth code back onto that same SmsContent
 * instance, saves it, and returns to the search page.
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

public class SmsContentEditComposer extends CommonComposer {

	Logger log = LoggerFactory.getLogger(getClass());
	private Window winSmsContentEdit;
	private Listbox lbSelectCO;
	private Listbox lbType;
	private Textbox txtContents;
	
	private OrganizationService organizationService;
	private SmsContentService smsContentService;
	private ContentTypeService contentTypeService;
	
	private User user;
	/**
	 * The record under edit: it is read during compose and changed in place on save, so the save
	 * targets the received object rather than a new one.
	 */
	private SmsContent smsContent;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		smsContentService = (SmsContentService) SpringUtil.getBean("smsContentService");
		contentTypeService = (ContentTypeService) SpringUtil.getBean("contentTypeService");
		user = ContextHelper.getUser();
		// This argument must be present, because the list loops and the text-box fill below
		// dereference it; a missing argument makes compose fail.
		smsContent = (SmsContent) arg.get("smsContent");
		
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
			// Matching is by organization id; the placeholder was selected first, so if nothing
			// matches (for example when the record has no organization), the placeholder stays
			// selected and save will ask for a choice.
			if(organization.getOrganizationId().equals(smsContent.getOrganizationId())) {
				item.setSelected(true);
			} 
		}
		
		List<ContentType> typeList = contentTypeService.findAllByAuthType("SMS");
		Listitem contentTypeItem = new Listitem();
		contentTypeItem.setValue(null);
		contentTypeItem.setLabel("- Select -");
		contentTypeItem.setParent(lbType);
		contentTypeItem.setSelected(true);
		typeList.sort(Comparator.comparing(ContentType::getDescription));

		for (ContentType type : typeList) {
			Listitem item = new Listitem();
			item.setValue(type);
			item.setLabel(type.getDescription());
			item.setParent(lbType);
			// The record holds its type as an auth code, so the match compares codes rather than
			// ContentType objects; a type whose auth code is null would throw here.
			if(type.getAuthCode().equals(smsContent.getType())) {
				item.setSelected(true);
			}
		}
		
		// The stored text is shown as it is; trimming happens only on save.
		txtContents.setValue(smsContent.getContent());
	}
	
	public void onClick$btnCancel() throws BusinessException {
		navigateTo("~./va/admin/systemsettingmanagement/smsContentSearch.zul", null, winSmsContentEdit);
	}
	
	/**
	 * Same validation order as the add page (organization, text, type), with only the first
	 * failure shown.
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
			ContentType type = lbType.getSelectedItem().getValue();
			
			smsContent.setContent(txtContents.getValue().trim());
			// These setters run only after every check passes, so a rejected save leaves the
			// record's fields unchanged.
			smsContent.setOrganization(lbSelectCO.getSelectedItem().getValue());
			smsContent.setType(type.getAuthCode());
			
			smsContentService.save(smsContent);
			log.info("Sms content has been saved!");
			
			Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.sms.message.save"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			navigateTo("~./va/admin/systemsettingmanagement/smsContentSearch.zul", null, winSmsContentEdit);
		}
	}
	
	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
	}

}
