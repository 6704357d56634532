/*
 * Builds a read-only grid of the organization rules of the signed-in user's organization, one row
 * per rule. Each row shows the rule's name, transaction type, minimum, maximum, interval and
 * effective dates. The rows are built once in doAfterCompose and added straight to the rows
 * component, not through a model, so the list stays as it was when the page opened. The back
 * button replaces the window with the accountRuleValueSearch.zul page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.service.OrganizationRuleService;
import draritor.va.core.validator.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Window;

/**
 * Read-only list of the account rule values of the signed-in user's organization (CO).
 */
public class CoAccountRuleValueComposer extends CommonComposer {

	private static final long serialVersionUID = -5409286470981306421L;

	/**
	 * These components are wired by id from the page during super.doAfterCompose, so they are null
	 * until that call returns.
	 */
	private Window winCoAccountRuleValue;
	private Label lblCoName;
	private Rows rowsRuleValue;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// This call must come first: it wires lblCoName and rowsRuleValue, which the rest of the
		// method writes to.
		super.doAfterCompose(comp);
		OrganizationRuleService organizationRuleService = (OrganizationRuleService) SpringUtil.getBean("organizationRuleService");
		lblCoName.setValue(ContextHelper.getUser().getOrganization().getName());

		// An empty parameter map and the offset 0, limit -1 pair are passed; the refund rules
		// screen uses the same pair to count every result.
		Map<String, String> param = new HashMap<String, String>();
		for (OrganizationRule rule : organizationRuleService.findByParameter(param, ContextHelper.getUser().getOrganization().getOrganizationId(), 0, -1)) {
			Row row = new Row();
			new Label(rule.getMasterRule().getRuleName()).setParent(row);
			// A rule without a transaction type shows "-" instead of a name.
			new Label(rule.getTransactionType() == null ? "-" : rule.getTransactionType().getTransTypeName()).setParent(row);
			// Amounts use the "#,##0.00" pattern, so 1234.5 shows as "1,234.50"; a null amount
			// shows as an empty cell.
			new Label(FormatterUtil.bigDecimalFormat(rule.getMinimum())).setParent(row);
			new Label(FormatterUtil.bigDecimalFormat(rule.getMaximum())).setParent(row);
			// The interval shows "-" when ValidatorUtil reports it empty.
			new Label(ValidatorUtil.isEmpty(rule.getInterval_minute()) ? "-" : rule.getInterval_minute()).setParent(row);
			// Dates show as dd-MM-yyyy, and an empty cell when there is none.
			new Label(FormatterUtil.dateFormat(rule.getEffectiveDateFrom())).setParent(row);
			new Label(FormatterUtil.dateFormat(rule.getEffectiveDateTo())).setParent(row);
			// The row is attached only after its seven cells are in it, in the column order of the
			// grid.
			row.setParent(rowsRuleValue);
		}
	}

	public void onClick$btnBack() {
		navigateTo("~./va/admin/systemsettingmanagement/accountRuleValueSearch.zul", null, winCoAccountRuleValue);
	}
}
