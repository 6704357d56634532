/*
 * Shows one organization's fee rules in a paged grid and lets the user delete or edit each rule.
 * doAfterCompose takes the organization from the navigation arguments, gets the services from
 * Spring, and reads the page size. It then calls bindToGridView, which counts the rules and loads
 * the first page through search. The row renderer turns each FeeRule's codes into display text
 * through the services and adds Delete and Edit buttons. Paging events move offset and reload one
 * page through refreshModel. The fields offset, limit, count and modelList are shared by these
 * steps.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.BankService;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FeeRateTypeManagementViewComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -7375534787296174918L;

	private static final Logger logger = Logger.getLogger(FeeRateTypeManagementViewComposer.class);
	private Window winFeeRateTypeView;
	private Paging paging;
	/**
	 * Row index of the first rule on the current page. bindToGridView resets it to 0, and the
	 * paging listener sets it to page number times limit.
	 */
	private int offset;
	/**
	 * Page size, taken from the MAX_ROW_PER_PAGE system parameter and used both as the query limit
	 * and as the Paging page size.
	 */
	private int limit;
	/**
	 * Total number of rules for the organization. It is queried only in bindToGridView; search and
	 * refreshModel reuse it for the Paging total.
	 */
	private int count;
	private Label lblCOName;
	
	private Organization organization;
	private LookupService lookupService;
	private FeeRuleService feeRuleService;
	private TransactionTypeService transactionTypeService;
	private BankService bankService;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// organization must be non-null, because its name fills lblCOName and it scopes every fee
		// rule count and query below.
		organization = (Organization) arg.get("organization");
		organizationService = (OrganizationService) arg.get("organizationService"); 

		feeRuleService 			= (FeeRuleService) SpringUtil.getBean("feeRuleService");
		transactionTypeService 	= (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		lookupService 			= (LookupService) SpringUtil.getBean("lookupService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		modelList = new ListModelList<>();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// The parameter value must parse as an integer, otherwise Integer.valueOf throws and the
		// exception leaves doAfterCompose.
		limit = Integer.valueOf(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		
		lblCOName.setValue(organization.getName());
		
		// This must come after limit is set, because search passes limit as both the query size
		// and the page size.
		bindToGridView();
	}
	
	public void onClick$btnBack() {
		navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeSearch.zul", null, winFeeRateTypeView);
	}
	
	
	/**
	 * Starts from the first page, fetches the total count, then loads that page. A
	 * BusinessException from the count is only logged, so the grid stays unfilled.
	 */
	public void bindToGridView() {
		try {
			offset = 0;
			
			count = feeRuleService.getCountFeeRule(organization,null);
			
			search();
		} catch (BusinessException e) {
			logger.error(e);
		}
	}
		
	/**
	 * Builds the renderer that turns each FeeRule in modelList into one grid row of Labels plus an
	 * action cell.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
	
			private static final long	serialVersionUID	= 112257226428925146L;
	
			@SuppressWarnings("unused")
			public void render(Row row, Object data, int ind) throws Exception {
				// The cast holds because search and refreshModel only put FeeRule objects into the
				// model.
				renderDataRow(row, (FeeRule) data);
			}
			
			
			@SuppressWarnings("unused")
			private void renderDataRow(Row row, final FeeRule feeCharges) {
	
				try {
					// Each row makes up to four service calls: transaction type, bank, status
					// lookup and value-type lookup. When a call returns null, the raw code or "-"
					// is shown instead.
					TransactionType transactionType = transactionTypeService.
								getTransactionTypeByTransactionTypeCode(feeCharges.getTransTypeCode());
					
					if(transactionType != null) {
						new Label(transactionType.getTransTypeName()).setParent(row);
					}else {
						new Label(feeCharges.getTransTypeCode()).setParent(row);
					}
					
					Label lblFeeName = new Label(feeCharges.getFeeName());
					lblFeeName.setParent(row);
					
					if(!ValidatorUtil.isEmpty(feeCharges.getFeeRuleCode())) {
						new Label(feeCharges.getFeeRuleCode()).setParent(row);
					}else {
						new Label("-").setParent(row);
					}
					
					// Only chargeTo 1 (Destination) and 0 (Source) produce a cell here; any other
					// value adds no Label for this column.
					if(feeCharges.getChargeTo() == 1) {
						new Label("Destination").setParent(row);
					} else if(feeCharges.getChargeTo() == 0){
						new Label("Source").setParent(row);
					}
					
					new Label(FormatterUtil.bigDecimalFormat(feeCharges.getPercentage())).setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(feeCharges.getRate())).setParent(row);
					
					new Label(feeCharges.getCurrency()).setParent(row);
					
					final Bank bank = bankService.getBankByBankId(feeCharges.getBankId());
					if (bank != null) {
						new Label(bank.getBankName()).setParent(row);
					} else {
						new Label("-").setParent(row);
					}
					
					// Status and value type are resolved through the STATUS and VALUE_TYPE lookup
					// groups, and the stored code is shown when no lookup matches.
					final Lookup status = lookupService.getLookupByGroupdCodeAndCode("STATUS", feeCharges.getStatus());
					if(status!=null) {
						new Label(status.getLookupValue()).setParent(row);
					}
					else {
						new Label(feeCharges.getStatus()).setParent(row);
					}
					
					final Lookup valueType = lookupService.getLookupByGroupdCodeAndCode("VALUE_TYPE", feeCharges.getValueType());
					if (valueType != null) {
						new Label(valueType.getLookupValue()).setParent(row);
					}
					else {
						new Label(feeCharges.getValueType()).setParent(row);
					}
					
					new Label(feeCharges.getFeeDescription()).setParent(row);

					Div actionDiv = new Div();

					// Delete asks for confirmation first; the rule is removed only inside the
					// Messagebox callback.
					Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);
					
					deleteButton.setStyle("width:75px"); 
					deleteButton
										.addEventListener("onClick",
														new SerializableEventListener() {
															private static final long serialVersionUID = -1962703811195698661L;

															public void onEvent(Event event) throws Exception {
																String eventName = event.getName();
																if (eventName.equals("onClick")) {
																   
																	// ask for confirmation, delete and reload the view on OK
																	Messagebox.show(CommonFns.getLabel("va.main.admin.fee.message.delete.confirm"),
												              				CommonFns.getLabel("va.common.question"),
												              				Messagebox.OK | Messagebox.CANCEL,Messagebox.QUESTION ,
																			new EventListener() {
																				public void onEvent(Event event) throws Exception {
																					
																					// Only OK deletes. Cancel or closing the box leaves
																					// the rule and the grid unchanged.
																					if(event.getName().equalsIgnoreCase(Messagebox.ON_OK)){
																						feeRuleService.deleteFeeRule(feeCharges.getFeeRuleId());
																		   
																						Messagebox.show(CommonFns.getLabel("va.main.admin.fee.message.delete"),
																								   CommonFns.getLabel("va.common.success"),Messagebox.OK, Messagebox.INFORMATION);
																						// The page is reopened with the same organization,
																						// so bindToGridView recomputes count and shows the
																						// first page without the deleted rule.
																						navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeView.zul",
																									   getArgs(organization), winFeeRateTypeView);
																					}
																		   }
																		}); 
																}
															}
														});
					
					Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);
					editButton.setStyle("width:75px"); 
					editButton.addEventListener("onClick", new SerializableEventListener() {
	
											private static final long	serialVersionUID	= 1L;
	
											public void onEvent(Event event) throws Exception {
	
												String eventName = event.getName();
												if (eventName.equals("onClick")) {
													
													// The edit page receives this row's FeeRule under
													// the key "feeRule".
													navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeEdit.zul", getArgs(feeCharges), winFeeRateTypeView);
												}
											}
					});

					actionDiv.setParent(row);

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
	
		};
	}
	
	/**
	 * Queries the page starting at offset and attaches a detailed Paging control to
	 * divSearchResult. It then puts the results into a new model for the grid.
	 */
	protected void search() {
		try {

			List<FeeRule> list = feeRuleService.getFeeRule(organization, null,offset, limit);

			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// The Paging control is reset to its first page, matching offset 0 set by
			// bindToGridView.
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.addEventListener("onPaging", new OnPagingEventListener());

			paging.setParent(divSearchResult);

			modelList = new ListModelList<>();

			// A null or empty result leaves the new model empty, so the grid shows no rows.
			if (list != null && list.size() > 0) { 
				modelList.addAll(list);
			}

			gridSearchResult.setModel(modelList);

			divSearchResult.setVisible(true);
		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	/**
	 * Wraps a FeeRule under the key "feeRule" for navigation to the edit page.
	 */
	public Map<String, Object> getArgs(FeeRule feeRule) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("feeRule", feeRule);
		return args;
	}
	
	/**
	 * Wraps an Organization under the key "organization", the key doAfterCompose reads on reload.
	 */
	public Map<String, Object> getArgs(Organization org) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("organization", org);
		return args;
	}

	
	/**
	 * Turns a page change into a row offset. For example, active page 2 with limit 10 gives offset
	 * 20, so rows 20 to 29 are requested.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = pageNo * limit;
	
				refreshModel(offset);
			}
		}
	}
	
	/**
	 * Reloads one page at the given offset into a fresh model. The total count is not queried
	 * again, so the Paging total stays as bindToGridView set it.
	 */
	void refreshModel(int offset) {

		try {
			modelList.clear();

			List<FeeRule> list = feeRuleService.getFeeRule(organization, null,offset, limit);
			paging.setTotalSize(count);
			modelList = new ListModelList<>();
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}

			gridSearchResult.setModel(modelList);

		} catch (BusinessException e) {
			logger.error(e);
		}
	}
}
