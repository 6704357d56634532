/*
 * Drives the event search page: it builds the filter form, counts matching events, shows one page
 * of them in a grid, and lets each row open the edit or view page or delete the event. A user of
 * type SYS_ADM gets an organization picker; for other users that row is hidden and, with no item
 * selected, the search uses their own organization. Each search first counts all matches with
 * limit -1 and then loads the first page; the paging listener later loads other pages with offset
 * = page × limit while keeping that count. Page size comes from the MAX_ROW_PER_PAGE system
 * parameter.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationEvent;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.Date;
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
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class EventManagementComposer extends CommonSearchComposer {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(EventManagementComposer.class);
	
	
	// - components - //
	private Window winEventManage;
	private Textbox txtEventCode;
	private Textbox txtEventName;
	private Datebox dbStartedDate;
	private Datebox dbEndedDate;
	private Listbox lbCo;
	private Row rowCo;
	private Paging paging;
	
	// - vars - //
	private int offset;
	/**
	 * Rows per page, read from MAX_ROW_PER_PAGE at compose time and passed as the search limit.
	 */
	private int limit;
	/**
	 * Total match count from the last onClick$btnSearch, used as the paging total size.
	 */
	private int count;
	private int indexSearch;
	
	// - constant - //
	public static final String EDIT = "Edit";
	/**
	 * Captions of the per-row action buttons.
	 */
	public static final String DELETE = "Delete";
	public static final String VIEW = "View";

	// - services - //
	private OrganizationService organizationService;
	private SystemParameterService systemParameterService;
	private OrganizationEventService organizationEventService;
	
	// - vars - //
	private User admin;
	
	@SuppressWarnings("rawtypes")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		this.organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		this.organizationEventService = (OrganizationEventService) SpringUtil.getBean("organizationEventService");
		
		admin = ContextHelper.getUser();
		
		// modelList and gridSearchResult are not declared here; the renderer is set once, and each
		// search later swaps in a new model.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// Integer.parseInt throws if the parameter value is not a whole number, which aborts
		// compose.
		limit = Integer.parseInt(systemParameterService
				.getSystemParameterByCode(
						"MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
		
		// The type is trimmed and compared ignoring case, so " sys_adm " also counts as an
		// administrator.
		if (admin.getType().trim()
				.equalsIgnoreCase("SYS_ADM")) {
			
			rowCo.setVisible(true);
			
			// The placeholder holds a null value and starts selected, so an administrator who
			// picks no organization sends a null organization id to the search.
			Listitem pleaseSelectCO = new Listitem();
			pleaseSelectCO.setValue(null);
			pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			pleaseSelectCO.setParent(lbCo);
			pleaseSelectCO.setSelected(true);
			
			List<Organization> listCO = organizationService.getAllOrganization();
			for (Organization organization : listCO) {
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbCo);
			}
		} else {
			rowCo.setVisible(false);
		}
		
		bindComponents();
	}

	private void bindComponents() {
		// Unlike the add and edit forms, the filter end date is constrained to be after the start
		// itself rather than start plus one step, and no constraint is set until the start
		// changes.
		dbStartedDate.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;

			@Override
	        public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onChange")) {
					if (dbStartedDate.getValue() != null) {
						dbEndedDate.setConstraint(
								"after " + FormatterUtil.dateboxConstraintFormat(dbStartedDate.getValue()));
					}
					else {
						dbEndedDate.setConstraint(
								"");
					}
				}
			}
		});
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2053038865601381464L;

			@Override
			public void render(final Row row, Object data, int ind)
					throws Exception {
				// Appends cells in a fixed order: code, name, start, end, then the action buttons.
				renderData(row, (OrganizationEvent) data);
			}
			
			private void renderData(final Row row, final OrganizationEvent data) {
				try {
					setLabelValue(row, data.getEventCode());
					setLabelValue(row, data.getEventName());
					setLabelValue(row, FormatterUtil.dateFormat(data.getStartedDate()));
					setLabelValue(row, FormatterUtil.dateFormat(data.getEndedDate()));
					
					Div actionDiv = new Div();
					
					// Each button's listener captures this row's event, so Edit and View hand it
					// to the next page through getArgs.
					Button editButton = new Button(EDIT);
					editButton.setParent(actionDiv);
					
					editButton
							.addEventListener(Events.ON_CLICK,
									new SerializableEventListener() {
										private static final long serialVersionUID = 7657274763967523512L;

										@Override
										public void onEvent(Event event)
												throws Exception {
											String eventName = event.getName();
											if (eventName.equals(Events.ON_CLICK)) {
												navigateTo(
														"~./va/admin/systemsettingmanagement/eventEdit.zul",
														getArgs(data),
														winEventManage);
											}
										}
									});
					
					Button viewButton = new Button(VIEW);
					viewButton.setParent(actionDiv);
					
					viewButton
							.addEventListener(Events.ON_CLICK,
									new SerializableEventListener() {
								
										private static final long serialVersionUID = 4354792252688672235L;

										@Override
										public void onEvent(Event event)
												throws Exception {
											String eventName = event.getName();
											if (eventName.equals(Events.ON_CLICK)) {
												navigateTo(
														"~./va/admin/systemsettingmanagement/eventView.zul",
														getArgs(data),
														winEventManage);
											}
										}
									});
				
					Button deleteButton = new Button(DELETE);
					deleteButton.setParent(actionDiv);
		
					deleteButton
							.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
							
								private static final long serialVersionUID = -5868278385168388347L;

								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									
									if (eventName.equals(Events.ON_CLICK)) {
										// The deletion runs in the callback passed here, only
										// after the user answers the confirmation.
										Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.message.delete.confirm"), 
												CommonFns.getLabel("va.common.question"),
												Messagebox.OK
												+ Messagebox.CANCEL,
												Messagebox.QUESTION, new EventListener()
										{
												@Override
												public void onEvent(Event event) throws Exception {
													// Only OK deletes; Cancel or closing the box leaves
													// the event. After a delete, the grid is recounted
													// and rebuilt from the first page with the current
													// filters.
													if(event.getName().equalsIgnoreCase("onOk")) {
														organizationEventService.remove(data);
														
														Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.message.delete"), 
																CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
														onClick$btnSearch();
													}
												}
										}	);
								}
							}
					});
		
					actionDiv.setParent(row);
				}
				catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	protected void search() {
		try {
			// With nothing selected (the hidden list for a non-administrator), the admin's own
			// organization is used; the placeholder item yields null instead.
			Organization selectedOrganization = lbCo.getSelectedItem() == null ? admin.getOrganization() : (Organization) lbCo.getSelectedItem().getValue();
			String eventCode = txtEventCode.getValue();
			String eventName = txtEventName.getValue();
			Date startedDate = FormatterUtil.discardTimeDetail(dbStartedDate.getValue());
			Date endedDate = FormatterUtil.setOneMilisecondBeforeMidnight(dbEndedDate.getValue());
			
			// Uses the current offset; onClick$btnSearch resets it to 0 before calling this.
			List<OrganizationEvent> list = organizationEventService.searchOrganizationEvents(
					eventCode, eventName, selectedOrganization == null ? null : selectedOrganization.getOrganizationId(), startedDate, endedDate, offset, limit);
			
			// count must already be set by onClick$btnSearch; this method does not recompute it.
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// The listener is attached only once, although search runs on every button press and
			// after every delete.
			if (!paging.isListenerAvailable("onPaging", true)) {
				paging.addEventListener("onPaging", new OnPagingEventListener());
			}
			paging.setParent(divSearchResult);
			
			// A fresh model replaces the old one, so an empty result shows an empty grid instead
			// of stale rows.
			modelList = new ListModelList();
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}			
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		}
		catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	/**
	 * Registered on the paging control by search; a page change reloads only the visible rows
	 * through refreshModel.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Pages are zero-based: page 2 with a limit of 10 gives offset 20, so the 21st to
				// 30th matches are loaded.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
		
		/**
		 * Reads the filters from the inputs as they are now, not as they were at the last search,
		 * while the total size stays the stored count.
		 */
		private void refreshModel(int offset) {
			try {
				modelList.clear();
				Organization selectedOrganization = lbCo.getSelectedItem() == null ? admin.getOrganization() : (Organization) lbCo.getSelectedItem().getValue();
				String eventCode = txtEventCode.getValue();
				String eventName = txtEventName.getValue();
				Date startedDate = FormatterUtil.discardTimeDetail(dbStartedDate.getValue());
				Date endedDate = FormatterUtil.setOneMilisecondBeforeMidnight(dbEndedDate.getValue());
				
				// same organization filter as the first page and the total count
				List<OrganizationEvent> list = organizationEventService.searchOrganizationEvents(
						eventCode, eventName, selectedOrganization == null ? null : selectedOrganization.getOrganizationId(), startedDate, endedDate, offset, limit);
				
				paging.setTotalSize(count);
				
				modelList = new ListModelList();
				if (list != null && list.size() > 0) {
					modelList.addAll(list);
				}			
				gridSearchResult.setModel(modelList);
			}
			catch (BusinessException e) {
				logger.error(e);
				Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onClick$btnSearch() {
		// Resetting offset makes every button search start from the first page.
		offset = 0;
		try {
			Organization selectedOrganization = lbCo.getSelectedItem() == null ? admin.getOrganization() : (Organization) lbCo.getSelectedItem().getValue();
			String eventCode = txtEventCode.getValue();
			String eventName = txtEventName.getValue();
			Date startedDate = FormatterUtil.discardTimeDetail(dbStartedDate.getValue());
			Date endedDate = FormatterUtil.setOneMilisecondBeforeMidnight(dbEndedDate.getValue());
			
			// The total count is the size of a search run with offset 0 and limit -1. That total
			// feeds paging.setTotalSize in search() and refreshModel(). It is recomputed on this
			// button and after a delete, so page changes keep the total.
			count = organizationEventService.searchOrganizationEvents(
					eventCode, eventName, selectedOrganization == null ? null : selectedOrganization.getOrganizationId(), startedDate, endedDate, 0, -1).size();
			System.out.println(count);
			
			search();
		}
		catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	/**
	 * Values that ValidatorUtil.isBlank reports as blank are shown as N/A, so each row gets a cell
	 * for every column.
	 */
	private void setLabelValue(Row row, String value){
		if (!ValidatorUtil.isBlank(value)) {
			new Label(value).setParent(row);
		}
		else
		{
			new Label("N/A").setParent(row);
		}
	}
	
	/**
	 * organizationEvent is the key EventEditComposer reads from its arg map.
	 */
	public Map<String, Object> getArgs(OrganizationEvent event) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("organizationEvent", event);
		return args;
	}
	
	/**
	 * Opens the add page with no arguments.
	 */
	public void onClick$btnRegister() {
		navigateTo("~./va/admin/systemsettingmanagement/eventAdd.zul", null, winEventManage);
	}
}
