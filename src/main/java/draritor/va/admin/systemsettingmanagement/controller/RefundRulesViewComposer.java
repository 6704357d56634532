/*
 * Shows a single refund rule read-only. It fills labels from the rule passed in the composer arg,
 * turning the destination type code into its name through a map built from all destination types,
 * and the transaction type code into its name through a service lookup. Only SYS_ADM users see the
 * organization row; Back returns to the management page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.DestinationType;
import draritor.va.core.entity.RefundRules;
import draritor.va.core.entity.User;
import draritor.va.core.service.DestinationTypeService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class RefundRulesViewComposer extends CommonComposer {
	
	
	private static final long serialVersionUID = 1750443191051165653L;
	
	private Window winRefundRulesView;
	private Label lblVaDestination;
	private Label lblCo;
	private Label lblTrxType;
	private Label lblDestinationType;
	private Row rowCo;
	
	private TransactionTypeService transactionTypeService;
	private DestinationTypeService destinationTypeService;
	
	private User admin;
	private RefundRules refundRules;
	private Map<String, String> destinationMaps;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		loadServices();
		
		admin = ContextHelper.getUser();
		// The rule must be present in the arg under "refundRules"; it is dereferenced without a
		// check.
		refundRules = (RefundRules) arg.get("refundRules");
		
		// Must run before the destination label is set, which reads this map.
		listDestTypesToMap();
		
		if (admin.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			rowCo.setVisible(true);
			// Requires the rule to carry an organization.
			lblCo.setValue(refundRules.getOrganization().getName());
		} else {
			rowCo.setVisible(false);
		}
		
		// map.get returns null for a code that is not among the loaded destination types.
		lblDestinationType.setValue(destinationMaps.get(refundRules.getDestinationType()));
		lblVaDestination.setValue(refundRules.getVaDestination());
		
		// The looked-up transaction type is dereferenced directly, so an unknown code fails here.
		lblTrxType.setValue(transactionTypeService.getTransactionTypeByTransactionTypeCode(refundRules.getTransactionTypeCode()).getTransTypeName());
		
	}
	
	/**
	 * Same mapping as the edit page: code to name, with later duplicate codes overwriting earlier
	 * ones.
	 */
	private void listDestTypesToMap() throws BusinessException {
		List<DestinationType> destTypes = destinationTypeService.getAllDestinationType();
		destinationMaps = new HashMap<>();

		for (DestinationType destinationType : destTypes) {
			destinationMaps.put(destinationType.getDestinationTypeCode(), destinationType.getDestinationTypeName());
		}
	}
	
	/**
	 * Only these two lookups are needed for a read-only view.
	 */
	private void loadServices() {
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		destinationTypeService = (DestinationTypeService) SpringUtil.getBean("destinationTypeService");
	}
	
	public void onClick$btnBack() {
		navigateTo("~./va/admin/systemsettingmanagement/refundRulesManagement.zul", null, winRefundRulesView);
	}
	
}
