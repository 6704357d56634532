/*
 * Shows a read-only detail view of one organization rule, which the caller passes in the composer
 * argument map under "organizationRule". Once the page is composed, doAfterCompose copies the
 * rule's name, transaction type, interval, minimum and maximum values and effective dates into
 * labels. For system administrators it also finds the rule's organization name among all
 * organizations; for other users it hides that row. The back button returns to the rule search
 * page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.entity.User;
import draritor.va.core.service.BankService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.exception.BusinessException;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/** Account Rule Data View Composer */
public class AccountRuleValueViewComposer extends CommonComposer {

    private static final long serialVersionUID = -26695404724118011L;

    /** declaring window element */
    private Window         winAccountRuleValueView;

    /** declaring label elements */
    private Label          lblRuleName;
    private Label          lblTransactionType;
    private Label          lblBank;
    private Label          lblCurrency;
    private Label          lblInterval;
    private Label          lblDefaultValue;
    private Label          lblDefaultValueUnregistered;
    private Label          lblEffDateFrom;
    private Label          lblEffDateTo;

    /** declaring row elements */
    private Row            rowTransactionType;
    private Row            rowBank;

    private Label          lbCoName;
    private Row            organizationRow;

    /** declaring object of custom object (entity) */
    private OrganizationRule           organizationRule;

    /** calling services */
    private BankService    bankService;
    private LookupService  lookupService;
    private OrganizationService organizationService;
    private User user;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The superclass call runs first because the label, row and window fields and arg are only
        // read after it.
        super.doAfterCompose(comp);

        /** initialize objects */
        organizationRule = (OrganizationRule) arg.get("organizationRule");

        /** building services */
        this.bankService = (BankService) SpringUtil.getBean("bankService");
        this.lookupService = (LookupService) SpringUtil.getBean("lookupService");
        this.organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
        this.user = ContextHelper.getUser();

        /** build data detail */
        lblRuleName.setValue(organizationRule.getMasterRule().getRuleName());

        // The transaction type row is made visible only when the rule has a transaction type;
        // otherwise this code leaves the row's visibility unchanged.
        if (organizationRule.getTransactionType() != null) {
            rowTransactionType.setVisible(true);
            lblTransactionType.setValue(organizationRule.getTransactionType().getTransTypeName());
        }
        // A null interval is shown as "-".
        lblInterval.setValue(organizationRule.getInterval_minute() == null ? "-" : organizationRule.getInterval_minute());
        // The rule's minimum goes into lblDefaultValue and its maximum into
        // lblDefaultValueUnregistered, both through FormatterUtil.bigDecimalFormat.
        lblDefaultValue.setValue(FormatterUtil.bigDecimalFormat(organizationRule.getMinimum()));
        lblDefaultValueUnregistered.setValue(FormatterUtil.bigDecimalFormat(organizationRule.getMaximum()));
        lblEffDateFrom.setValue(FormatterUtil.dateFormat(organizationRule.getEffectiveDateFrom()));
        lblEffDateTo.setValue(FormatterUtil.dateFormat(organizationRule.getEffectiveDateTo()));

        // The type is trimmed and compared ignoring case, so " sys_adm " also counts as a system
        // administrator.
        if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
            List<Organization> listCO = organizationService.getAllOrganization();
            organizationRule.getAccountRuleOrganizationId();
            // lbCoName takes the name of each organization whose id equals the rule's organization
            // id; if none matches, the label keeps the value the page gives it.
            for (Organization organization: listCO) {
                if (organization.getOrganizationId().equals(organizationRule.getOrganizationId())) {
                    System.out.print(organization.getName());
                    lbCoName.setValue(organization.getName());
                }
            }
        } else {
            organizationRow.setVisible(false);
        }


    }

    /** Back to Previous Page clicked event listener */
    public void onClick$btnBack() throws BusinessException {
        // Navigation passes null arguments, so the search page starts without carried-over state.
        navigateTo("~./va/admin/systemsettingmanagement/accountRuleValueSearch.zul", null, winAccountRuleValueView);
    }

}
