/*
 * Drives the bank FAQ search page, which filters by header text, content text and an optional bank
 * chosen from a list of a placeholder followed by banks sorted by name. The search button resets
 * the offset and stores the matching count. search() then loads the first page and sets up the
 * pager, and pager moves call refreshModel with a new offset, reusing that count. The limit,
 * offset and count fields carry state between these paths. Rows show header, content and bank
 * name, with an Edit button that opens the edit page for that FAQ and a Delete button that
 * confirms, deletes, recounts and searches again.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.BankFaq;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankFaqService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.SystemParameterService;

import java.util.Collections;
import java.util.Comparator;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class BankFaqSearchComposer extends CommonSearchComposer {

	Logger logger = LoggerFactory.getLogger(getClass());
	private BankService bankService;
	private SystemParameterService systemParameterService;
	private BankFaqService bankFaqService;
	private ActivityService activityService;
	private User admin;

	private Textbox txtHeader;
	private Textbox txtContent;
	private Listbox lbBank;
	private Paging paging;
	private Window winBankFaq;
	private Div divSearchResult;

	/**
	 * Page size taken from the MAX_ROW_PER_PAGE system parameter; it is both the query limit and
	 * the pager's page size.
	 */
	private int limit;
	/**
	 * Zero-based start row of the page on show, passed to findAllByParam.
	 */
	private int offset;
	/**
	 * Number of FAQs matching the filters at the last count, shown as the pager total.
	 */
	private int count;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.bankService = (BankService) SpringUtil.getBean("bankService");
		this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		this.bankFaqService = (BankFaqService) SpringUtil.getBean("BankFaqService");
		this.activityService = (ActivityService) SpringUtil.getBean("activityService");
		this.admin = ContextHelper.getUser();
		
		List<Bank> bankList = this.bankService.getAllBanks();
		
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbBank);
		// With the placeholder selected, a search with no bank chosen passes a null bank to the
		// count and search calls.
		pleaseSelect.setSelected(true);
		
		Collections.sort(bankList, new Comparator<Bank>() {
			@Override
			public int compare(Bank o1, Bank o2) {
				// Case-insensitive name order: "abc" sorts before "Bcd", where plain compareTo
				// would put "Bcd" first.
				return o1.getBankName().compareToIgnoreCase(o2.getBankName());
			}
		});
		
		bankList.forEach((bank) -> {
			Listitem listitem = new Listitem();
			listitem.setValue(bank);
			listitem.setLabel(bank.getBankName());
			listitem.setParent(lbBank);
		});
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Integer.parseInt throws NumberFormatException if the stored value is not a whole number,
		// so the page fails to compose.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (BankFaq) data);
			}

			// Cells go in the order header, content, bank name, then the action div, so a cell's
			// position decides its column. Any exception, including one from reading the bank, is
			// logged, and the row keeps the cells already attached.
			private void renderDataRow(Row row, BankFaq bankFaq) {
				try {
					Label lbBankFaqHeader = new Label(bankFaq.getHeader());
					lbBankFaqHeader.setParent(row);

					Label lbBankFaqContent = new Label(bankFaq.getContent());
					lbBankFaqContent.setParent(row);

					Label lbBankName = new Label(bankFaq.getBank().getBankName());
					lbBankName.setParent(row);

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
								// "bankFaq" is the key BankFaqEditComposer reads from its
								// arguments.
								map.put("bankFaq", bankFaq);

								navigateTo("~./va/admin/systemsettingmanagement/bankFaqEdit.zul", map, winBankFaq);
							}
						}
					});

					deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
						
						@Override
						public void onEvent(final Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								String message = "va.admin.systemsettingmanagement.bank-faq.message.delete.confirm";
								Messagebox.show(CommonFns.getLabel(message),
										CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL,
										"z-msgbox z-msgbox-question", new EventListener() {
											@Override
											public void onEvent(Event event) throws Exception {
												// Only the OK choice deletes; Cancel or closing the
												// box changes nothing.
												if (event.getName().equalsIgnoreCase("onOk")) {
													bankFaqService.delete(bankFaq);

													Messagebox.show(CommonFns
															.getLabel("va.admin.systemsettingmanagement.bank-faq.delete"),
															CommonFns.getLabel("va.common.success"),
															Messagebox.OK,
															"z-msgbox z-msgbox-information");
													
													// Recounts with the current filters before search()
													// so the paging total drops by the deleted FAQ, and
													// goes back to the first page search() shows.
													count = bankFaqService.countByParam(txtHeader.getValue(), txtContent.getValue(), lbBank.getSelectedItem().getValue());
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
		// The selected item's value is a Bank, or null for the placeholder; the getSelectedItem
		// null check covers a list with nothing selected.
		Bank bank = lbBank.getSelectedItem() == null ? null : (Bank) lbBank.getSelectedItem().getValue();
		List<BankFaq> list = bankFaqService.findAllByParam(txtHeader.getValue(), txtContent.getValue(), bank, offset, limit);
		// The total comes from the caller, either onClick$btnSearch or the delete handler, each of
		// which sets count just before this call.
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		// Returns the pager to its first page, in line with the offset of 0 that both callers set.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// search() runs on every query, so the listener is attached once; a second one would
		// reload each page twice.
		if (!paging.isListenerAvailable("onPaging", true)) {
			paging.addEventListener("onPaging", new OnPagingEventListener());
		}
		paging.setParent(divSearchResult);

		// A new model replaces the cleared one and is set on the grid.
		modelList = new ListModelList();
		if (list != null && list.size() > 0)
			modelList.addAll(list);
		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);
	}
	
	public void onClick$btnSearch() {
		offset = 0;
		// Counting with the same three filters that search() uses keeps the pager total matched to
		// the rows fetched.
		Bank bank = lbBank.getSelectedItem() == null ? null : (Bank) lbBank.getSelectedItem().getValue();
		count = bankFaqService.countByParam(txtHeader.getValue(), txtContent.getValue(), bank);
		search();
	}
	
	// INNER CLASS
	public final class OnPagingEventListener implements SerializableEventListener {
			private static final long serialVersionUID = -8125552194305537782L;

			public void onEvent(final Event event) throws Exception {
				if (event instanceof PagingEvent) {
					PagingEvent pe = (PagingEvent) event;
					int pageNo = pe.getActivePage();
					// Pages are zero-based: with a limit of 25, active page 3 gives an offset of
					// 75.
					offset = pageNo * limit;
					refreshModel(offset);
				}
			}
	}
	
	/**
	 * The parameter shadows the offset field. The filter widgets are read again on every page
	 * change, while count stays at the last search's total, and the pager's active page and
	 * listener are left as they are.
	 */
	public void refreshModel(final int offset) {
		modelList.clear();
		Bank bank = lbBank.getSelectedItem() == null ? null : (Bank) lbBank.getSelectedItem().getValue();
		List<BankFaq> list = bankFaqService.findAllByParam(txtHeader.getValue(), txtContent.getValue(),
				bank, offset, limit);

		paging.setTotalSize(count);
		modelList = new ListModelList();
		if (list != null && list.size() > 0)
			modelList.addAll(list);
		gridSearchResult.setModel(modelList);
	}
	
	public void onClick$btnNew() {
		// Opens the add page without arguments.
		navigateTo("~./va/admin/systemsettingmanagement/bankFaqAdd.zul", null, winBankFaq);
	}
	
}
