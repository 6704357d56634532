/*
 * Shows the fee rules of the logged-in user's organization in a paged grid, filtered by the name
 * typed in txtName, with edit and delete buttons on each row. doAfterCompose looks up the Spring
 * services, fills the sort listbox, sets the row renderer, reads the page size and runs the first
 * search. search loads the total count and the current page and attaches the paging listener. A
 * page change turns the page number into an offset, and refreshModel reloads that page with the
 * shared count, limit and name filter. The row buttons open the edit page or reload the search
 * page, passing the fee rule through getArgs.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FeeRateTypeManagementComposer extends CommonSearchComposer {
	private static final long				serialVersionUID						= 764905259279872446L;
	private static final Logger				logger	= Logger
																						.getLogger(FeeRateTypeManagementComposer.class);
	private Window														winFeeRateTypeManagement;
	private Paging														paging;
	/**
	 * One-based position of the first row of the current page, always offset + 1.
	 */
	private int																indexSearch;
	/**
	 * Zero-based index of the first fee rule requested from the service.
	 */
	private int																offset;
	/**
	 * Rows per page, parsed from the MAX_ROW_PER_PAGE system parameter; Integer.parseInt throws if
	 * the value is not an integer.
	 */
	private int																limit;
	/**
	 * Total number of matching fee rules from the last search; refreshModel reuses it as the
	 * paging total.
	 */
	private int																count;
	private Textbox														txtName;
	private OrganizationService		organizationService;
	private SystemParameterService				systemParameterService;
	private Listbox														lbSortBy;
	private Panel															panelSearch;
	/**
	 * The organization of this user scopes every count and page query.
	 */
	private User																user;
	private FeeRuleService		feeRuleService;
	private LookupService																	lookupService;
	private TransactionTypeService						transactionTypeService;
	
	/**
	 * The default constructor.
	 */
	public FeeRateTypeManagementComposer() {
		super();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Called first so the base composer's setup is done before the components below are used.
		super.doAfterCompose(comp);
		organizationService = (OrganizationService) SpringUtil
				.getBean("organizationService");
		systemParameterService = (SystemParameterService) SpringUtil
				.getBean("systemParameterService");
		feeRuleService = (FeeRuleService) SpringUtil
				.getBean("feeRuleService");
		lookupService = (LookupService) SpringUtil
				.getBean("lookupService");
		transactionTypeService = (TransactionTypeService) SpringUtil
				.getBean("transactionTypeService");
		user = ContextHelper.getUser();

		Lookup[] sortOptions = { 
				new Lookup(0L, null, "CO_CODE", "CO Code", null),
				new Lookup(0L, null, "CO_NAME", "CO Name", null)};

		// Placeholder with a null value, selected by default, so no sort option is chosen at
		// first.
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbSortBy);
		pleaseSelect.setSelected(true);

		for (Lookup lookup : sortOptions) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbSortBy);
		}
		
		// The model and renderer are set before search so the first page is drawn by
		// createGridRowRenderer.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		limit = Integer.parseInt(systemParameterService
				.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
		
		// offset is still its default 0 here, so the first page is loaded.
		this.search();
		
	}
	
	/**
	 * Event for Button add
	 */
	public void onClick$btnAdd() {
		navigateTo(
				"~./va/admin/systemsettingmanagement/feeRateTypeAdd.zul",
				null, winFeeRateTypeManagement);
	}

	/**
	 * Event handler for search button.
	 */
	public void onClick$btnSearch() {
		try {
			// Resetting to the first page keeps a new filter from reusing an offset from a later
			// page.
			offset = 0;
			indexSearch = offset + 1;
			// search recomputes count from the fee rule service, so this value is replaced before
			// paging uses it.
			count = organizationService
					.getCountOrganizations(txtName.getValue());
			this.search();
		} catch (BusinessException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Creates the renderer that fills a grid row with a fee rule and its delete and edit buttons.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				// The model holds only FeeRule objects, so the cast matches what search and
				// refreshModel add.
				renderDataRow(row, (FeeRule) data);
			}

			private void renderDataRow(Row row, final FeeRule feeCharges) {
				try {
					// When no transaction type matches the code, the raw code is shown; value type
					// and status below fall back the same way.
					TransactionType transactionType = transactionTypeService.getTransactionTypeByTransactionTypeCode(feeCharges.getTransTypeCode());
					if(transactionType != null){
						new Label(transactionType.getTransTypeName()).setParent(row);
					}else{
						new Label(feeCharges.getTransTypeCode()).setParent(row);
					}	
					new Label(feeCharges.getFeeName()).setParent(row);
					
					// 1 shows Destination and 0 shows Source; any other value adds no cell, so
					// later cells shift one column left.
					if(feeCharges.getChargeTo() == 1){
						new Label("Destination").setParent(row);
					}else if(feeCharges.getChargeTo() == 0){					
						new Label("Source").setParent(row);
					}
					// Fixed rates show the formatted rate and maximum, e.g. a rule with no max
					// rate shows "<rate> - none"; other types show the percentage with a % sign. A
					// null value type throws here and the catch below logs it.
					if(feeCharges.getValueType().equals("FIXED_RATE")){
						String max = "none";
						if(feeCharges.getMaxRate() != null){
							max = FormatterUtil.bigDecimalFormat(feeCharges.getMaxRate());
						}						
						new Label(FormatterUtil.bigDecimalFormat(feeCharges.getRate()) + " - " + max).setParent(row);
					}else{				
						new Label(FormatterUtil.bigDecimalFormat(feeCharges.getPercentage())+"%").setParent(row);
					}
					
					Lookup valueType = lookupService.getLookupByGroupdCodeAndCode("VALUE_TYPE", feeCharges.getValueType());
					if(valueType != null){
						new Label(valueType.getLookupValue()).setParent(row);
					}else{
						new Label(feeCharges.getValueType()).setParent(row);
					}
					
					Lookup status = lookupService.getLookupByGroupdCodeAndCode("STATUS", feeCharges.getStatus());
					if(status != null){
						new Label(status.getLookupValue()).setParent(row);
					}else{
						new Label(feeCharges.getStatus()).setParent(row);
					}
									
					// Both buttons share one Div, which becomes the row's last cell.
					Div actionDiv = new Div();
					Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);
					deleteButton.setStyle("width:75px");
					deleteButton.addEventListener("onClick", new SerializableEventListener() {
						private static final long	serialVersionUID	= -1962703811195698661L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// The rule is deleted only when the user presses OK in this
								// dialog; Cancel does nothing.
								Messagebox.show(CommonFns.getLabel("va.main.admin.fee.message.delete.confirm"), CommonFns.getLabel("va.common.question"), Messagebox.CANCEL | Messagebox.OK, 
										"z-msgbox z-msgbox-question", new EventListener(){
											public void onEvent(Event event) throws Exception {
												if (event.getName().equalsIgnoreCase(Messagebox.ON_OK)) {							
													feeRuleService.deleteFeeRule(feeCharges.getFeeRuleId());																						
													Messagebox.show(CommonFns.getLabel("va.main.admin.fee.message.delete"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
													// Reloading the search page rebuilds the list so the
													// deleted rule disappears.
													navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeSearch.zul",
													getArgs(feeCharges), winFeeRateTypeManagement);									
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

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// The edit page receives the clicked fee rule under the "feeRule"
								// key.
								navigateTo("~./va/admin/systemsettingmanagement/feeRateTypeEdit.zul",
										getArgs(feeCharges), winFeeRateTypeManagement);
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
	 * Loads the first page of fee rules matching the name and sets up paging.
	 */
	protected void search() {
		try {
			String feeName = txtName.getValue();
			// The count and the page use the same organization and name filter, so the paging
			// total matches the rows listed.
			count = feeRuleService.getCountFeeRule(user.getOrganization(), feeName);
			List<FeeRule> list = feeRuleService.getFeeRule(user.getOrganization(), feeName, offset, limit);			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// The paging bar shows the first page, while the rows come from the current offset.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Without this guard every search would add one more listener, and one page change
			// would reload the grid several times.
			if (!paging.isListenerAvailable("onPaging", true)) {
				paging.addEventListener("onPaging",
						new OnPagingEventListener());
			}
			paging.setParent(divSearchResult);
			// A new model replaces the old one; a null or empty result leaves the grid empty.
			modelList = new ListModelList();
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
	 * Reloads the grid for the page selected in the paging component.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long	serialVersionUID	= -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			// Other event types are ignored.
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// For example, page index 2 with limit 10 gives offset 20, and refreshModel sets
				// indexSearch to 21.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * 
	 * @param offset
	 */
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		try {
			indexSearch = offset + 1;
			// The old model is emptied before the new page replaces it.
			modelList.clear();
			
			Long cobrand = null;
			if(user.getCoBrand() != null){
				cobrand = user.getCoBrand().getCobrandId();
			}
			
			// The name is read from txtName now, while count still comes from the last search.
			List<FeeRule> list = feeRuleService.getFeeRule(user.getOrganization(), txtName.getValue(), offset, limit);
			// No new count is taken on a page change; the total stays as the last search set it.
			paging.setTotalSize(count);
			modelList = new ListModelList();
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			gridSearchResult.setModel(modelList);
		} catch (BusinessException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Wraps the fee rule under the "feeRule" key for the pages opened by the edit and delete
	 * handlers.
	 */
	public Map<String, Object> getArgs(FeeRule feeRule) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("feeRule", feeRule);		
		return args;
	}
	
}
