/*
 * Builds the form for creating an email template: an organization list and a list of content types
 * of auth type "EMAIL", each headed by a null-valued "- Select -" entry, plus subject and contents
 * boxes. Save checks the four inputs in order and builds a new EmailTemplate from them. It stamps
 * the template with the current user's id and the current time, saves it through the email service
 * and returns to the email search page. Cancel goes back there without saving. The user is read
 * once at compose time and reused by save.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.ContentType;
import draritor.va.core.entity.EmailTemplate;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.service.ContentTypeService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.Comparator;
import java.util.Date;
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

public class EmailAddComposer extends CommonComposer {
    Logger log = LoggerFactory.getLogger(getClass());

    private Window winEmailAdd;

    private Listbox lbSelectCO;
    private Listbox lbType;
    private Textbox txtSubject;
    private Textbox txtContents;

    private OrganizationService organizationService;
    private EmailService emailService;
    private ContentTypeService contentTypeService;
    /**
     * Captured once in doAfterCompose; save reads its id for the created-by stamp.
     */
    private User user;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        organizationService = (OrganizationService) SpringUtil
                .getBean("organizationService");
        emailService = (EmailService)SpringUtil.getBean("emailService");
        contentTypeService = (ContentTypeService) SpringUtil
                .getBean("contentTypeService");

        user = ContextHelper.getUser();

        List<Organization> listCO = organizationService.getAllOrganization();
        // Placeholder with a null value, preselected; onClick$btnSave treats a null selection as
        // "no organization chosen" and refuses to save.
        Listitem selectCoItem = new Listitem();
        selectCoItem.setValue(null);
        selectCoItem.setLabel("- Select -");
        selectCoItem.setParent(lbSelectCO);
        selectCoItem.setSelected(true);

        for (Organization organization : listCO) {
            Listitem coItem = new Listitem();
            coItem.setValue(organization);
            coItem.setLabel(organization.getName());
            coItem.setParent(lbSelectCO);
        }
        
        // Only content types for the "EMAIL" auth type are offered.
        List<ContentType> typeList = contentTypeService.findAllByAuthType("EMAIL");
        // Same null-valued placeholder pattern as the organization list, caught by the type check
        // in save.
        Listitem selectTypeItem = new Listitem();
        selectTypeItem.setValue(null);
        selectTypeItem.setLabel("- Select -");
        selectTypeItem.setParent(lbType);
        selectTypeItem.setSelected(true);
        
        // Sorted in place by description before the items are built, so the list shows them
        // alphabetically. Comparator.comparing uses natural order, so every description must be
        // non-null here.
        typeList.sort(Comparator.comparing(ContentType::getDescription));
                
        for (ContentType type : typeList) {
            Listitem typeItem = new Listitem();
            // The item carries the whole ContentType, but the saved template keeps only its auth
            // code (see onClick$btnSave).
            typeItem.setValue(type);
            typeItem.setLabel(type.getDescription());
            typeItem.setParent(lbType);
        }
    }

    public void onClick$btnCancel() throws BusinessException {
        navigateTo("~./va/admin/systemsettingmanagement/emailSearch.zul", null,
                winEmailAdd);
    }

    @SuppressWarnings("deprecation")
    public void onClick$btnSave() throws BusinessException {
        log.info("start save email content");
        if (lbSelectCO.getSelectedItem().getValue() == null) {
            showError(CommonFns
                    .getLabel("va.admin.systemsettingmanagement.email.validation.co"));
        } else if (ValidatorUtil.isEmpty(txtSubject.getValue())) {
            showError(CommonFns
                    .getLabel("va.admin.systemsettingmanagement.email.validation.subject"));
        } else if (ValidatorUtil.isEmpty(txtContents.getValue())) {
            showError(CommonFns
                    .getLabel("va.admin.systemsettingmanagement.email.validation.content"));
        } else if (lbType.getSelectedItem().getValue() == null) {
            showError(CommonFns
                    .getLabel("va.admin.systemsettingmanagement.email.validation.type"));
        } else {
            ContentType type=lbType.getSelectedItem().getValue();
            // Subject and contents are trimmed only after validation, so the stored values have no
            // leading or trailing whitespace.
            EmailTemplate email = new EmailTemplate(
                    (Organization) lbSelectCO.getSelectedItem().getValue(),
                    txtSubject.getValue().trim(),
                    txtContents.getValue().trim(),
                    type.getAuthCode());            
            // Only the created-by and created-date fields are set; the last-update fields are left
            // for the edit page.
            email.setCreatedBy(user.getUserId());  
            email.setCreatedDate(new Date());        
            emailService.save(email);
            log.info("email content has been saved!");
            // Success is reported before leaving the page; a failure inside emailService.save
            // propagates out of this handler, and neither the message nor the navigation happens.
            Messagebox
                    .show(CommonFns
                            .getLabel("va.systemsettingmanagement.email.message.save"),
                            CommonFns.getLabel("va.common.success"), Messagebox.OK,
                            "z-msgbox z-msgbox-information");

            navigateTo("~./va/admin/systemsettingmanagement/emailSearch.zul",
                    null, winEmailAdd);
        }
    }

    /**
     * Shared exclamation-style error box used by every validation branch in save.
     */
    private void showError(String message) {
        Messagebox.show(message,
                CommonFns.getLabel("va.common.error"), Messagebox.OK,
                "z-msgbox z-msgbox-exclamation");
    }

}
