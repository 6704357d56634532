/*
 * Edits an existing email template received under the "email" argument. It preselects the
 * template's organization and content type and fills subject and contents. On save it writes the
 * form back into that same object, stamps the last-update user and time, saves through the email
 * service and returns to the email search page. Validation and the two null-valued "- Select -"
 * placeholders work as on the add page, so a null selection blocks saving. The template and the
 * current user are both captured in doAfterCompose and reused by save.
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

public class EmailEditComposer extends CommonComposer {
    Logger log = LoggerFactory.getLogger(getClass());

    private Window winEmailEdit;

    private Listbox lbSelectCO;
    private Listbox lbType;
    private Textbox txtSubject;
    private Textbox txtContents;

    private OrganizationService organizationService;
    private EmailService emailService;
    private User user;
    private EmailTemplate email;
    private ContentTypeService contentTypeService;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        organizationService = (OrganizationService) SpringUtil
                .getBean("organizationService");
        emailService = (EmailService)SpringUtil.getBean("emailService");
        contentTypeService = (ContentTypeService) SpringUtil
                .getBean("contentTypeService");

        user = ContextHelper.getUser();

        // Precondition: the loops below call getOrganization().getOrganizationId() and getType()
        // on this object, so it must carry an organization with an id and a non-null type.
        email = (EmailTemplate) arg.get("email");

        List<Organization> listCO = organizationService.getAllOrganization();
        // Unlike on the add page this placeholder is not preselected; the organization matching
        // the template is selected in the loop below instead.
        Listitem selectCoItem = new Listitem();
        selectCoItem.setValue(null);
        selectCoItem.setLabel("- Select -");
        selectCoItem.setParent(lbSelectCO);

        for (Organization organization : listCO) {
            Listitem coItem = new Listitem();
            coItem.setValue(organization);
            coItem.setLabel(organization.getName());
            coItem.setParent(lbSelectCO);

            // Matched by organization id with equals, not by object identity.
            if (email.getOrganization().getOrganizationId()
                    .equals(organization.getOrganizationId())) {
                coItem.setSelected(true);
            }
        }
        
        List<ContentType> typeList = contentTypeService.findAllByAuthType("EMAIL");
        Listitem selectTypeItem = new Listitem();
        selectTypeItem.setValue(null);
        selectTypeItem.setLabel("- Select -");
        selectTypeItem.setParent(lbType);
        // The placeholder is selected first so that it stays chosen when no listed type's auth
        // code equals the template's stored type.
        selectTypeItem.setSelected(true);
        
        typeList.sort(Comparator.comparing(ContentType::getDescription));
        
        for (ContentType type : typeList) {
            Listitem typeItem = new Listitem();
            typeItem.setValue(type);
            typeItem.setLabel(type.getDescription());
            typeItem.setParent(lbType);
            

            // The template stores the type as an auth code string, so it is compared with each
            // ContentType's auth code rather than with the entity.
            if (email.getType()
                    .equals(type.getAuthCode())) {
                typeItem.setSelected(true);
            }
        }
        
        

        txtSubject.setValue(email.getSubject());
        txtContents.setValue(email.getContents());
    }

    public void onClick$btnCancel() throws BusinessException {
        navigateTo("~./va/admin/systemsettingmanagement/emailSearch.zul", null,
                winEmailEdit);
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
            
            // Writes into the template object received from the search page, not a copy, so that
            // instance carries the new values before save is called.
            email.setOrganization(lbSelectCO.getSelectedItem()
                    .getValue());
            email.setSubject(txtSubject.getValue().trim());
            email.setContents(txtContents.getValue().trim());
            email.setType(type.getAuthCode());
            
            // Only the last-update fields are stamped; the created-by and created-date values
            // already on the template are left as they are.
            email.setLastUpdateBy(user.getUserId());  
            email.setLastUpdateDate(new Date()); 
            emailService.save(email);
            log.info("email content has been saved!");
            Messagebox
                    .show(CommonFns
                            .getLabel("va.systemsettingmanagement.email.message.save"),
                            CommonFns.getLabel("va.common.success"), Messagebox.OK,
                            "z-msgbox z-msgbox-information");

            navigateTo("~./va/admin/systemsettingmanagement/emailSearch.zul",
                    null, winEmailEdit);
        }
    }
    
    private void showError(String message) {
        Messagebox.show(message,
                CommonFns.getLabel("va.common.error"), Messagebox.OK,
                "z-msgbox z-msgbox-exclamation");
    }

}
