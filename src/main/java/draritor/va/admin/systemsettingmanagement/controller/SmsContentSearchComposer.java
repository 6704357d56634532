/*
 * Backs the SMS content search page, which has an organization filter, a paged result grid and
 * add, edit and delete actions. Compose fills the filter, where the null placeholder means "no
 * organization filter", installs the row renderer and reads the page size from the
 * MAX_ROW_PER_PAGE system parameter. search() fetches the first page and the total count and
 * rebuilds the grid model. Paging events recompute the offset and call refreshModel, which fetches
 * the requested page again. The shared offset, limit and count fields link these paths, and every
 * fetch passes the selected organization's id, or null when none is chosen.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.TextUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.SmsContent;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SmsContentService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zhtml.Messagebox;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SmsContentSearchComposer extends CommonSearchComposer {
	
	Logger logger = LoggerFactory.getLogger(getClass());
	
	private Window winSmsContentSearch;
	private Listbox lbSelectCO;
	private Button btnSearch;
	private Button btnAdd;
	private Paging paging;
	/**
	 * Row index of the first record to fetch: it is set to 0 before each fresh search and to page
	 * number times limit on paging.
	 */
	private int offset;
	/**
	 * Page size taken from MAX_ROW_PER_PAGE; it serves as both the fetch limit and the paging
	 * control's page size.
	 */
	private int limit;
	/**
	 * Total number of matching records last reported by the service; it sets the paging control's
	 * total.
	 */
	private int count;
	
	private OrganizationService organizationService;
	private SystemParameterService systemParameterService;
	private SmsContentService smsContentService;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		smsContentService = (SmsContentService) SpringUtil.getBean("smsContentService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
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
		
		// The renderer is installed before any model is set, so every row built later goes through
		// renderDataRow.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
        
        // Integer.parseInt throws on a non-numeric value, which aborts compose; until this line
        // runs, limit is 0.
        limit = Integer.parseInt(
				systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}
	
	/**
	 * Builds each grid row from one SmsContent: the organization name, the text passed through
	 * readMoreText with 50, the type code, and a div that holds edit and delete buttons. A missing
	 * organization or type is shown as "-".
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			@Override
			public void render(Row row, final Object data, int index)
					throws Exception {
				renderDataRow(row, (SmsContent) data);
			}
			
			private void renderDataRow(Row row, final SmsContent smsContent) {
				// organization name
				new Label(smsContent.getOrganization() == null ? "-" : smsContent.getOrganization().getName()).setParent(row);
				
				// content
				new Label(TextUtil.readMoreText(smsContent.getContent(), 50)).setParent(row);
				
				// type
				new Label(smsContent.getType() == null ? "-" : smsContent.getType()).setParent(row);
				
				// action
				Div actionDiv = new Div();
				
				// edit button
				Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
				editButton.setParent(actionDiv);
				editButton.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 4354792252688672235L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Passes the row's own SmsContent to the edit page under the key that
							// the edit composer reads.
							navigateTo("~./va/admin/systemsettingmanagement/smsContentEdit.zul", getArgs(smsContent), winSmsContentSearch);
						}
					}
				});
				
				// remove button
				Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
				deleteButton.setParent(actionDiv);
				deleteButton.addEventListener("onClick", new SerializableEventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Deletion waits for the confirmation box, and only an OK answer
							// removes the record.
							Messagebox.show(
									CommonFns.getLabel("va.systemsettingmanagement.sms.message.delete.confirm"),
									CommonFns.getLabel("va.common.question"),
									Messagebox.OK | Messagebox.CANCEL,
									Messagebox.QUESTION, new EventListener() {
										@Override
										public void onEvent(Event event)
												throws Exception {
											if (event.getName().equalsIgnoreCase(Messagebox.ON_OK)) {											
												smsContentService.remove(smsContent);
												
												Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.sms.message.delete"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
												// After a delete the search restarts from the first
												// page, since the page being viewed may no longer
												// exist; for example, removing the only row on the
												// last page would leave that page empty.
												offset = 0;
												search();
											}
										}
									});
						}
					}
				});
				
				actionDiv.setParent(row);
			}
		};
	}

	/**
	 * Runs a fresh query from the current offset, which each caller sets to 0 first, and moves the
	 * paging control back to its first page to match.
	 */
	protected void search() {
		Organization org = lbSelectCO.getSelectedItem().getValue();
		List<SmsContent> smsContentList = smsContentService.findAllSmsByCO(org == null ? null : org.getOrganizationId(), offset, limit);
		count = smsContentService.countSmsByCO(org == null ? null : org.getOrganizationId());
		
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The paging listener is added only once, so repeated searches don't stack handlers that
		// would each fetch again on a page change.
		if (!paging.isListenerAvailable("onPaging", true)) {
			paging.addEventListener("onPaging", new OnPagingEventListener());
		}
		paging.setParent(divSearchResult);

		// A new model replaces the old one, so rows from an earlier search never linger; a null or
		// empty result leaves the grid empty.
		modelList = new ListModelList();
		
		if (smsContentList != null && smsContentList.size() > 0) {
			modelList.addAll(smsContentList);
        }

		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;
		
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Example: with limit 10, moving to the third page (index 2) gives offset 20, so
				// the fetch starts at record 20 and returns up to 10 records.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * Unlike search, this keeps the paging control's active page and only updates its total, so
	 * the user stays on the chosen page even if the count has changed.
	 */
	void refreshModel(int offset) {
		try {
			Organization org = lbSelectCO.getSelectedItem().getValue();
			// The current model is cleared before the fetch, so if the fetch fails the grid shows
			// no rows alongside the error box.
			modelList.clear();
			List<SmsContent> list = smsContentService.findAllSmsByCO(org == null ? null : org.getOrganizationId(), offset, limit);
			count = smsContentService.countSmsByCO(org == null ? null : org.getOrganizationId());
			
			paging.setTotalSize(count);
			modelList = new ListModelList();
			
			if (list != null && list.size() > 0) {
	        	modelList.addAll(list);
	        }
			
			gridSearchResult.setModel(modelList);
		} catch (Exception e) {
			// Any failure prints a stack trace and shows a failure message.
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnSearch() throws BusinessException {
		offset = 0;
        search();
	}
	
	/**
	 * The "smsContent" key must match the key that the edit composer reads from its arguments.
	 */
	public Map<String, Object> getArgs(SmsContent smsContent) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("smsContent", smsContent);
		return args;	
    }
	
	public void onClick$btnAdd() {
		navigateTo("~./va/admin/systemsettingmanagement/smsContentAdd.zul", null, winSmsContentSearch);
	}
}
