/*
 * Drives a bank search page with a bank name filter. The search button stores the matching count
 * and resets the offset, then search() loads one page of banks into the grid and sets up the
 * pager. Pager moves reload rows at the new offset through refreshModel. The count, offset and
 * limit fields carry state between these paths, and count must be set before search() or
 * refreshModel runs, since neither computes it. Each rendered row gets Edit and Delete buttons:
 * Edit opens the edit page with that bank, and Delete asks for confirmation, deletes, recounts and
 * searches again.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.SystemParameterService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class BankAccountSearchComposer extends CommonSearchComposer {

	Logger logger = LoggerFactory.getLogger(getClass());
	private SystemParameterService systemParameterService;
	private BankService bankService;
	private ActivityService activityService;
	private User admin;

	private Textbox txtBankName;
	private Paging paging;
	private Window winBankAccountSearch;
	private Div divSearchResult;

	/**
	 * Page size read from the MAX_ROW_PER_PAGE system parameter, used both as the query limit and
	 * as the pager's page size.
	 */
	private int limit;
	/**
	 * Zero-based start row of the page being shown, passed to getBanksByCriteria.
	 */
	private int offset;
	/**
	 * Total number of banks matching the current name filter, shown by the pager; set by the
	 * search button and after a delete.
	 */
	private int count;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		this.bankService = (BankService) SpringUtil.getBean("bankService");
		this.activityService = (ActivityService) SpringUtil.getBean("activityService");
		this.admin = ContextHelper.getUser();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Integer.parseInt throws NumberFormatException if the parameter value is not a whole
		// number, so composing the page fails instead of paging with an unusable size.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Bank) data);
			}

			// Appends cells in a fixed order: bank name, full name, status, then the action div,
			// so a cell's position decides its column. Any exception is logged, and the row keeps
			// whatever cells were already attached.
			private void renderDataRow(Row row, Bank bank) {
				try {
					Label lbBankName = new Label(bank.getBankName());
					lbBankName.setParent(row);

					Label lbBankFullName = new Label(bank.getBankFullName());
					lbBankFullName.setParent(row);

					Label lbStatus = new Label(bank.getStatus());
					lbStatus.setParent(row);

					Div actionDiv = new Div();
					Button editButton = new Button("Edit");
					editButton.setParent(actionDiv);

					Button deleteButton = new Button("Delete");
					deleteButton.setParent(actionDiv);

					editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(final Event event) throws Exception {
							String eventName = event.getName();

							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> map = new HashMap<String, Object>();
								// The edit page receives the bank under the key "bank".
								map.put("bank", bank);

								navigateTo("~./va/admin/systemsettingmanagement/bankAccountEdit.zul", map, winBankAccountSearch);
							}
						}
					});

					deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(final Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								String message = "va.admin.systemsettingmanagement.bank.message.delete.confirm";
								Messagebox.show(CommonFns.getLabel(message),
										CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL,
										"z-msgbox z-msgbox-question", new EventListener() {
											@Override
											public void onEvent(Event event) throws Exception {
												// Only the OK choice deletes; choosing Cancel or
												// closing the box leaves both the bank and the grid
												// as they were.
												if (event.getName().equalsIgnoreCase("onOk")) {
													bankService.delete(bank);
													
													Messagebox.show(CommonFns
															.getLabel("va.admin.systemsettingmanagement.bank.delete"),
															CommonFns.getLabel("va.common.success"),
															Messagebox.OK,
															"z-msgbox z-msgbox-information");
													
													// Recounts with the current name filter before
													// search() so the paging total drops by the deleted
													// row, and goes back to the first page search() shows.
													count = bankService.getCountBanksByCriteria(txtBankName.getValue());
													offset = 0;
													search();
												}
											}
										});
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

	protected void search() {
		modelList.clear();
		List<Bank> list = bankService.getBanksByCriteria(txtBankName.getValue(), offset, limit);
		// search() does not count rows itself; onClick$btnSearch and the delete handler both set
		// count before calling it.
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		// The pager always returns to its first page here, which matches the offset of 0 that
		// every caller in this class sets first.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// search() runs on every query, so the listener is added only once; a second listener
		// would load each page twice.
		if (!paging.isListenerAvailable("onPaging", true)) {
			paging.addEventListener("onPaging", new OnPagingEventListener());
		}
		paging.setParent(divSearchResult);

		// A fresh model is built and set on the grid, rather than refilling the cleared one.
		modelList = new ListModelList();
		if (list != null && list.size() > 0)
			modelList.addAll(list);
		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);
	}

	public void onClick$btnSearch() {
		offset = 0;
		// Counting with the same name filter that search() queries with keeps the pager total and
		// the rows in step.
		count = bankService.getCountBanksByCriteria(txtBankName.getValue());
		search();
	}

	// INNER CLASS
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(final Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Pager pages are zero-based, so with a limit of 10, moving to the third page
				// (active page 2) gives an offset of 20.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * The parameter shadows the offset field, and the listener passes the field's new value.
	 * Unlike search(), this leaves the pager's active page and listener alone and reuses the
	 * stored count.
	 */
	public void refreshModel(final int offset) {
		modelList.clear();
		List<Bank> list = bankService.getBanksByCriteria(txtBankName.getValue(), offset, limit);

		paging.setTotalSize(count);
		modelList = new ListModelList();
		if (list != null && list.size() > 0)
			modelList.addAll(list);
		gridSearchResult.setModel(modelList);
	}

	public void onClick$btnRegister() {
		// Opens the add page with no arguments.
		navigateTo("~./va/admin/systemsettingmanagement/bankAccountAdd.zul", null, winBankAccountSearch);
	}

}
