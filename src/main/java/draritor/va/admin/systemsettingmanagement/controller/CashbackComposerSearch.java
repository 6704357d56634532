/*
 * Drives a ZK search page for the cashback settings of the logged-in user's organization or
 * co-brand. doAfterCompose must run first: it fetches the services, the user, the organization,
 * its main organization bank and the page size, shows the cashback account if one exists, and
 * fills the transaction type list. The search button, refreshModel and the pager listener all end
 * in search(), which rebuilds the grid model for the current offset and limit. The search button
 * and refreshModel also first reset the offset and recount the total matches. Each rendered row
 * gets edit and delete buttons, and the register button creates a cashback account.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Cashback;
import draritor.va.core.entity.CashbackAccount;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.CashbackService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionTypeService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Groupbox;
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
import org.zkoss.zul.event.ZulEvents;

/**
 * Composer class for cashback settings search module.
 * 
 */
public class CashbackComposerSearch extends CommonSearchComposer {
	
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 7770367421671836802L;

	/** The Constant logger. */
	private static final Logger logger = Logger
			.getLogger(AccountRuleSearchComposer.class);

	/**
	 * Window passed as the owner to every navigateTo call, for add and edit alike.
	 */
	private Window winCashbackSearch;
	private Paging paging;
	/**
	 * Running row number written into the first cell of each rendered row; it is set to offset + 1
	 * before every load and incremented per row, so with limit 10 and page index 2 the offset is
	 * 20 and the rows read 21 to 30.
	 */
	private int indexSearch;
	private int offset;
	private int limit;
	/**
	 * Total number of matches; only onClick$btnSearch and refreshModel set it, so paging keeps the
	 * total from the last full search.
	 */
	private int count;
	/**
	 * These labels are filled only when a cashback account is found; lblAccCashbackVA shows the
	 * main organization bank's getBin() value followed by the account number.
	 */
	private Label lblAccCashback;
	private Label lblBalance;
	private Label lblAccCashbackVA;
	private Groupbox acc;
	
	/**
	 * Holds the register-account button, which is hidden once an account exists.
	 */
	private Div btnacc;

	private Listbox lbTrxType;
	private Datebox dbFrom;
	private Datebox dbTo;
	private Textbox txtCashackName;
	
	
	private CashbackService cashbackService;
	private OrganizationService organizationService;
	private OrganizationBankService organizationBankService;
	private SystemParameterService systemParameterService;
	private TransactionTypeService transactionTypeService;
	private ActivityService activityService;
	
	private User user;
	private Organization organization;
	private OrganizationBank organizationBank;
	/**
	 * Stays null when the user has no co-brand, and is passed as it stands to every list query.
	 */
	private Long cobrandId;
	/** {@inheritDoc} */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		cashbackService = (CashbackService) SpringUtil
				.getBean("cashbackService");
		organizationService = (OrganizationService) SpringUtil
				.getBean("organizationService");	
		organizationBankService = (OrganizationBankService) SpringUtil
				.getBean("organizationBankService");	
		systemParameterService = (SystemParameterService) SpringUtil
				.getBean("systemParameterService");	
		transactionTypeService = (TransactionTypeService) SpringUtil
				.getBean("transactionTypeService");
		activityService = (ActivityService) SpringUtil
				.getBean("activityService");
		

		user = ContextHelper.getUser();
		
		organization = organizationService.getOrganizationById(user.getOrganization().getOrganizationId());
		organizationBank = organizationBankService.findMainOrganizationBank(organization.getOrganizationId());
		// The page size comes from the MAX_ROW_PER_PAGE parameter; a value that is not an integer
		// throws here and stops the page from composing.
		limit = Integer.parseInt(systemParameterService
				.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
		
		CashbackAccount cashbackAccount = null;
		// A co-brand takes precedence: its account is looked up instead of the organization's.
		if(user.getCoBrand() != null){
			cobrandId = user.getCoBrand().getCobrandId();
			cashbackAccount = cashbackService.findByCoBrandId(cobrandId);
		}else{
			cashbackAccount = cashbackService.findByOrganizationId(organization.getOrganizationId());
		}
		
		// With no account found, nothing here changes the group or the register button.
		if(cashbackAccount != null){
			acc.setVisible(true);
			lblAccCashback.setValue(cashbackAccount.getAccountNumber());
			lblAccCashbackVA.setValue(organizationBank.getBin() + cashbackAccount.getAccountNumber());
			lblBalance.setValue("Rp. " + FormatterUtil.bigDecimalFormat(cashbackAccount.getBalanceSummary()));
			btnacc.setVisible(false);
		}

		List<TransactionType> transactionTypes = transactionTypeService
				.getAllTransactionType();

		// The first entry carries a null value and is preselected; every search method reads a
		// null value as no transaction type filter.
		Listitem pleaseSelectTrxType = new Listitem();
		pleaseSelectTrxType.setValue(null);
		pleaseSelectTrxType.setLabel(CommonFns
				.getLabel("va.common.pleaseselect"));
		pleaseSelectTrxType.setParent(lbTrxType);
		pleaseSelectTrxType.setSelected(true);

		for (TransactionType transactionType : transactionTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(transactionType);
			listitem.setLabel(transactionType.getTransTypeName());
			listitem.setParent(lbTrxType);
		}

		// The grid starts with an empty model, and its renderer is set once here for all later
		// searches.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

	}
	
	 /**
     * On click event for add button.
     */
	public void onClick$btnAdd() {
		navigateTo("~./va/admin/systemsettingmanagement/cashbackAdd.zul", null,
				winCashbackSearch);
	}

	/**
	 * Renders cashback setting dataset into grid.
	 * 
	 * @return SerializableRowRenderer
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			/** Serialized Version UID. */
			private static final long serialVersionUID = 112257226428925146L;

			/** {@inheritDoc} */
			@Override
			public void render(final Row row, final Object data, final int ind)
					throws Exception {
				renderDataRow(row, (Cashback) data);
			}

			/**
			 * Renders cashback setting dataset into grid per cell.
			 * 
			 * @param row
			 *            the grid row
			 * @param cashback
			 *            the cashback setting
			 */
			private void renderDataRow(final Row row, final Cashback cashback) {

				// Any exception is printed and swallowed, so a failing row keeps only the cells
				// added before the failure.
				try {
					new Label(indexSearch++ + "").setParent(row);
					// The type name is fetched per row from the row's transaction type code.
					new Label(transactionTypeService.getTransactionTypeByTransactionTypeCode(cashback.getTransactionTypeCode()).getTransTypeName())
					.setParent(row);
					new Label(cashback.getCashbackName()).setParent(row);
					
					new Label(FormatterUtil.dateFormat(cashback.getEffectiveDateFrom())).setParent(row);
					new Label(FormatterUtil.dateFormat(cashback.getEffectiveDateTo())).setParent(row);
					new Label(cashback.getUnit()!=null?cashback.getUnit().getName():"-").setParent(row);
					new Label(cashback.getValueType()).setParent(row);
					// Shows the percentage when it is set, otherwise the rate.
					new Label(cashback.getPercentage() != null?cashback.getPercentage().toString():cashback.getRate().toString()).setParent(row);
					

					Div actionDiv = new Div();

					Button editButton = new Button(
							CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);
					editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						/** Pre-generated serial version UID. */
						private static final long serialVersionUID = 8686595874058670153L;

						/** {@inheritDoc} */
						@Override
						public void onEvent(final Event event) throws Exception {
							final String eventName = event.getName();

							if (eventName.equals(Events.ON_CLICK)) {
								System.out.println(cashback.getCashbackName());
								// The edit page receives this row's cashback under the key built
								// by getArgs.
								navigateTo(
										"~./va/admin/systemsettingmanagement/cashbackEdit.zul",
										getArgs(cashback), winCashbackSearch);
							}

						}
					});
					Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);
					deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						/** Pre-generated serial version UID. */
						private static final long serialVersionUID = 8686595874058670153L;

						@Override
						public void onEvent(Event event) throws Exception {
							final String eventName = event.getName();

							if (eventName.equals(Events.ON_CLICK)) {
								// Deletion happens only after the user confirms this dialog.
								Messagebox
								.show(CommonFns
										.getLabel("va.admin.merchantmanagement.manage.message.delete.cashbacktype.confirm"),
										CommonFns.getLabel("va.common.question"),
										Messagebox.OK | Messagebox.CANCEL,
										Messagebox.QUESTION,
										new EventListener() {
											public void onEvent(Event evt)
											throws Exception {
												// Only the OK answer acts; cancelling leaves the
												// record and the grid untouched.
												if (evt.getName()
														.equalsIgnoreCase("onOk")) {

													// The activity text names the cashback's
													// organization, or its co-brand when the
													// organization is null.
													activityService.createActivity(ContextHelper.getUser().getLoginId(), null,
															"Cashback Settings", "Admin user " + ContextHelper.getUser().getLoginId() + 
															" Delete " +
															
															cashback.getCashbackName() + " for : " + (cashback.getOrganization()!=null?cashback.getOrganization().getName():cashback.getCobrand().getName()), "APPROVE", "SETTLED", "");

													System.out.println("cashback id = " + cashback.getCashbackId());
													cashbackService.delete(cashback.getCashbackId());
													// Reloads from the first page with a fresh count, so
													// the grid and pager match the data without the
													// deleted row.
													refreshModel();
												}
											}
								});
							}//end if									
						}//end event
					});//end listener
					actionDiv.setParent(row);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Builds the argument map for the edit page, with the cashback under the key "cashback".
	 */
	public Map<String, Object> getArgs(Cashback cashback)
			throws Exception {

		Map<String, Object> args = new HashMap<String, Object>();
			args.put("cashback", cashback);
		
		return args;
	}
	
	/**
	 * On click event for search button.
	 */
	public void onClick$btnSearch() {
		// A new search always starts at the first page.
		offset = 0;
		indexSearch = offset + 1;

		Date effDateFrom = FormatterUtil
				.discardTimeDetail(dbFrom.getValue());
		Date effDateTo = FormatterUtil
				.setOneMilisecondBeforeMidnight(dbTo.getValue());

		String trxType = null;
		if (lbTrxType.getSelectedItem().getValue() != null) {
			TransactionType transType = lbTrxType
					.getSelectedItem().getValue();
			trxType = transType.getTransTypeCode();
		}
		System.out.println(trxType);
		// The same query with limit -1 is run only so that its size becomes the pager's total; the
		// page itself is loaded by search().
		List<Cashback> list = cashbackService.getCashbackSettingList(txtCashackName
        			.getValue(), organization.getOrganizationId(), cobrandId, 0L,
        			trxType, effDateFrom, effDateTo, offset, -1);
        	
		count = list.size();

		search();
	}

	/**
	 * Retrieves cashback setting dataset according to search parameter.
	 */
	protected void search() {

		Date effDateFrom = FormatterUtil
				.discardTimeDetail(dbFrom.getValue());
		Date effDateTo = FormatterUtil
				.setOneMilisecondBeforeMidnight(dbTo.getValue());

		String trxType = null;
		if (lbTrxType.getSelectedItem().getValue() != null) {
			TransactionType transType = lbTrxType
					.getSelectedItem().getValue();
			trxType = transType.getTransTypeCode();
		}

		// Loads only the rows from offset, at most limit of them, using the current form values.
		List<Cashback> list = cashbackService.getCashbackSettingList(txtCashackName
    			.getValue(), organization.getOrganizationId(), cobrandId, 0L,
    			trxType, effDateFrom, effDateTo, offset, limit);
    	
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		// Each load resets the pager to the first page; the paging listener sets the chosen page
		// again afterwards.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The check keeps repeated searches from stacking listeners on the same pager.
		if (!paging.isListenerAvailable(ZulEvents.ON_PAGING, true)) {
			paging.addEventListener(ZulEvents.ON_PAGING,
					new OnPagingEventListener());
		}
		paging.setParent(divSearchResult);

		// A fresh model replaces the old one, so a null or empty result leaves an empty grid.
		modelList = new ListModelList();
		if (list != null && list.size() > 0) {
			modelList.addAll(list);
		}

		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);
	}

	/**
	 * Implementation of event listener for paging component when
	 * onPaging event raised.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		/** Pre-generated serial version UID. */
		private static final long serialVersionUID = -8125552194305537782L;

		/** {@inheritDoc} */
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				final int pageNo = pe.getActivePage();
				// Page index times page size gives the first row, e.g. page 3 with limit 10 starts
				// at row 30.
				offset = pageNo * limit;
				// search() loads the page's rows, puts a new listener on the pager and shows its
				// first page, so this listener goes and the chosen page is shown again.
				paging.removeEventListener(ZulEvents.ON_PAGING, this);
				indexSearch = offset + 1;
				search();
				paging.setActivePage(pageNo);
			}
		}
	}
	
	/**
	 * Creates a cashback account for the user's co-brand, or for the organization when there is
	 * none, with a zero balance.
	 */
	public void onClick$btnRegisterAcc() {
		CashbackAccount cashbackAccount = new CashbackAccount();
		if(user.getCoBrand() !=  null){
			cashbackAccount.setCobrand(user.getCoBrand());
			cashbackAccount.setAccountName("Cashback-"+user.getCoBrand().getName());
		}else{
			cashbackAccount.setOrganization(user.getOrganization());
			cashbackAccount.setAccountName("Cashback-"+user.getOrganization().getName());
		}
		
		cashbackAccount.setBalanceSummary(BigDecimal.ZERO);
		cashbackAccount.setCreatedDate(new Date());
		// The account number is built from the id read after this first save, and the second save
		// stores that number.
		cashbackService.saveAcc(cashbackAccount);
		// The account number is the account's id in 8 digits, so no two accounts share one. For
		// example, id 42 gives 00000042.
		cashbackAccount.setAccountNumber(String.format("%08d", cashbackAccount.getCashbackAccountId()));
		
		cashbackService.saveAcc(cashbackAccount);
		
		Messagebox.show(
				CommonFns.getLabel("va.admin.billermanagement.manage.message.save.biller"),
				CommonFns.getLabel("va.common.success"), Messagebox.OK,
				Messagebox.INFORMATION);
		Executions.getCurrent().sendRedirect("");
	}
	public void onClick$howTo() {
		// Sends the user to the page named below under the address held in the URLWOI system
		// parameter.
		Executions.getCurrent().sendRedirect(systemParameterService.getSystemParameterByCode("URLWOI").getSystemParameterValue() + "/WOIFAQ.html");
	}
	/**
	 * Does the same reset, recount and reload as the search button; it is called after a delete.
	 */
	void refreshModel() {
		offset = 0;
		indexSearch = offset + 1;

		Date effDateFrom = FormatterUtil
				.discardTimeDetail(dbFrom.getValue());
		Date effDateTo = FormatterUtil
				.setOneMilisecondBeforeMidnight(dbTo.getValue());

		String trxType = null;
		if (lbTrxType.getSelectedItem().getValue() != null) {
			TransactionType transType = lbTrxType
					.getSelectedItem().getValue();
			trxType = transType.getTransTypeCode();
		}
		System.out.println(trxType);
		List<Cashback> list = cashbackService.getCashbackSettingList(txtCashackName
	    			.getValue(), organization.getOrganizationId(), cobrandId, 0L,
	    			trxType, effDateFrom, effDateTo, offset, -1);
	    	
		count = list.size();

		search();
	}
}
