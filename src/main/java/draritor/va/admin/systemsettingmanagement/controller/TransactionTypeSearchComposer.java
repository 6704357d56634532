/*
 * Drives a transaction-type search screen: the search button counts every match for the code and
 * name filters, then search() loads one page of at most limit rows into the grid and sets up the
 * Paging control. Paging events compute a new offset and call refreshModel, which reloads that
 * slice with the same filters. The row renderer numbers rows from the shared indexSearch counter,
 * which each load resets to offset + 1 before the model is set, and gives each row Edit and Delete
 * buttons. Edit opens the edit page with the row's entity in an argument map; a confirmed Delete
 * removes the record, logs an activity, recounts and reruns search(). doAfterCompose sets the
 * services, admin user and page size, so it must run before any handler.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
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

public class TransactionTypeSearchComposer extends CommonSearchComposer {

	// ~ Static fields/initializers
	// =============================================
	private static final long serialVersionUID = 96824081829880340L;
	private static final Logger logger = Logger.getLogger(TransactionTypeSearchComposer.class);

	// ~ Instance fields
	// ========================================================

	private Window winTransactionTypeManagement;
	private static final String EDIT = "Edit";
	private static final String DELETE = "Delete";

	private Paging paging;
	/**
	 * Number the renderer prints on the next row it draws; it is incremented once per rendered
	 * row.
	 */
	private int indexSearch;

	/**
	 * Zero-based index of the first row of the current page, passed to the service as the start of
	 * the slice.
	 */
	private int offset;
	/**
	 * Rows per page, read from the MAX_ROW_PER_PAGE system parameter.
	 */
	private int limit;

	/**
	 * Total number of matches for the current filters; it sizes the Paging control and so sets the
	 * page count.
	 */
	private int countTransactionType;

	private Textbox txtTransactionTypeCode;
	private Textbox txtTransactionTypeName;

	private TransactionTypeService transactionTypeService;
	private SystemParameterService systemParameterService;
	private ActivityService activityService;
	private User admin;

	// ~ Methods
	// ================================================================================================

	/**
	 * (non-Javadoc)
	 * @see org.zkoss.zk.ui.util.GenericForwardComposer#doAfterCompose(org.zkoss.zk
	 * .ui.Component)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The admin user is kept so that delete activities can be recorded under its login id.
		admin = ContextHelper.getUser();
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		// A missing or non-numeric MAX_ROW_PER_PAGE value makes this throw, so the composer would
		// not finish composing.
		limit = Integer.parseInt(this.systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
	}

	/***
	 * Intercept the redirection to any page.
	 * @see draritor.va.core.controller.CommonSearchComposer#navigateTo(java.lang.String,
	 * java.util.Map, org.zkoss.zk.ui.Component)
	 */
	@Override
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}

	public void onClick$btnSearch() {
		// A new search always starts at the first row, so the row numbers start at 1.
		this.offset = 0;
		this.indexSearch = this.offset + 1;
		try {

			String code = txtTransactionTypeCode.getValue();
			String name = txtTransactionTypeName.getValue();

			// The count comes from the size of a full fetch with limit -1, taken before search()
			// loads the first page.
			this.countTransactionType = transactionTypeService.getTransactionTypeByCodeName(code, name, 0, -1).size();
			search();
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}

	}

	public void onClick$btnAdd() {
		navigateTo("~./va/admin/systemsettingmanagement/transactionTypeAdd.zul", null, winTransactionTypeManagement);
	}

	protected void search() {
		try {
			String code = txtTransactionTypeCode.getValue();
			String name = txtTransactionTypeName.getValue();
			List<TransactionType> list = transactionTypeService.getTransactionTypeByCodeName(code, name, this.offset, this.limit);
			// With a count of 35 and a limit of 10, the control shows four pages, the last holding
			// rows 31 to 35.
			this.paging.setTotalSize(this.countTransactionType);
			this.paging.setPageSize(this.limit);
			// Every new search jumps back to the first page, matching offset 0.
			this.paging.setActivePage(0);
			this.paging.setDetailed(true);
			// search() can run many times, so the listener is added only if none is registered
			// yet; otherwise each paging event would reload the page once per added listener.
			if (!this.paging.isListenerAvailable("onPaging", true)) {
				this.paging.addEventListener("onPaging", new OnPagingEventListener());
			}
			this.paging.setParent(divSearchResult);

			// A fresh model replaces the old one, and an empty or null result leaves the grid
			// empty while the result area is still shown.
			modelList = new ListModelList();
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				// Each model element is cast to TransactionType, so the model must hold only that
				// type.
				renderDataRow(row, (TransactionType)data);
			}

			private void renderDataRow(Row row, TransactionType transactionType) {
				try {
					// The post-increment prints the current number and then advances it, so rows
					// on the page with offset 20 show 21, 22 and so on.
					new Label(indexSearch++ + "").setParent(row);
					new Label(transactionType.getTransTypeCode()).setParent(row);
					new Label(transactionType.getTransTypeName()).setParent(row);
					new Label(transactionType.getTransTypeDesc()).setParent(row);
					Div actionDiv = new Div();
					// Edit button
					Button editButton = new Button(EDIT);

					editButton.setParent(actionDiv);
					editButton.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								// The edit page gets the rendered entity under the key built by
								// getArgs.
								navigateTo("~./va/admin/systemsettingmanagement/transactionTypeEdit.zul", getArgs(transactionType), winTransactionTypeManagement);
							}
						}
					});
					// Delete button
					Button deleteButton = new Button(DELETE);
					// The button is created disabled, so its click listener fires only if the
					// button is enabled later.
					deleteButton.setDisabled(true);
					deleteButton.setParent(actionDiv);
					deleteButton.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								Messagebox.show(CommonFns.getLabel("va.core.transactiontype.message.delete.confirm"),
										CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL,
										Messagebox.QUESTION, new EventListener() {
											@Override
											public void onEvent(Event event) throws Exception {
												// Only the OK answer deletes; Cancel or closing the
												// box does nothing.
												if (event.getName().equalsIgnoreCase("onOk")) {
													// The record is removed first, then the removal is
													// logged under the admin login with the code of the
													// deleted type.
													transactionTypeService.removeTransactionType(transactionType.getTransTypeId());
													activityService.createActivity(admin.getLoginId(),
															"Code : " + transactionType.getTransTypeCode(), "TRANSACTION TYPE MANAGEMENT",
															"Admin remove " + transactionType.getTransTypeCode(), "APPROVE", "SETTLED", "");
													Messagebox.show(CommonFns.getLabel("va.core.transactiontype.message.delete"),
															CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);

													// Row numbering restarts at 1 because search() below
													// reloads the first page.
													indexSearch = 1;

													String code;
													// Empty filter text is turned into null before the
													// recount, unlike search(), which passes the textbox
													// values as they are.
													if (txtTransactionTypeCode.getValue().isEmpty()) {
														code = null;
													} else {
														code = txtTransactionTypeCode.getValue();
													}

													String name;
													if (txtTransactionTypeName.getValue().isEmpty()) {
														name = null;
													} else {
														name = txtTransactionTypeName.getValue();
													}

													// The total is recounted so that the pager reflects
													// the deleted row before the first page is reloaded.
													countTransactionType = transactionTypeService
															.getTransactionTypeByCodeName(code, name, 0, -1).size();
													search();
												}

											}

										});

							}
						}
					});
					actionDiv.setParent(row);
				} catch (Exception e) {
					// A failure while building one row is only logged, so that row may be left
					// partly filled while the others still render.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent)event;
				int pageNo = pe.getActivePage();
				// Page index times page size gives the first row; page 2 with a limit of 10 gives
				// offset 20.
				offset = pageNo * limit;

				refreshModel(offset);
			}
		}
	}

	/**
	 * Refresh the grid model.
	 * @param offset
	 */
	void refreshModel(int offset) {
		try {
			// The counter must be reset before the new model is set, because rendering reads it;
			// otherwise numbering would continue from the previous page.
			this.indexSearch = offset + 1;
			modelList.clear();
			String code = txtTransactionTypeCode.getValue();
			String name = txtTransactionTypeName.getValue();
			List<TransactionType> list = transactionTypeService.getTransactionTypeByCodeName(code, name, offset, limit);

			// The active page is left as the event set it; only the total is refreshed in case the
			// count has changed.
			this.paging.setTotalSize(countTransactionType);
			modelList = new ListModelList();

			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			gridSearchResult.setModel(modelList);

		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}

	/**
	 * Builds the argument map for the edit page, holding the entity under the key transactionType.
	 */
	public Map<String, Object> getArgs(TransactionType transactionType) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("transactionType", transactionType);
		return args;
	}

}
