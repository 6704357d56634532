/*
 * Builds a paged search page for organization rules, filtered by rule name and transaction type
 * and, for SYS_ADM users, by an organization picked from a list. doAfterCompose fills the filter
 * lists, installs the row renderer and reads the page size from the MAX_ROW_PER_PAGE system
 * parameter. A search first computes the total match count and the organization id and keeps them
 * in fields, then search() loads the first page. Later paging events call refreshModel with the
 * page offset and reuse that stored id and count, so a search must run before paging. Each row
 * offers edit, view and delete: edit and view hand the rule to other pages, and delete removes it,
 * logs an activity and reruns the search.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.OrganizationRuleService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zhtml.Messagebox;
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
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class AccountRuleValueSearchComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 6702390517284718210L;

	private static final Logger logger = Logger.getLogger(AccountRuleValueSearchComposer.class);

	private Window winAccountRuleValueSearch;

	private Paging paging;
	
	/**
	 * offset is the first row of the current page, limit is the page size from MAX_ROW_PER_PAGE,
	 * count is the total shown by the pager, and organizationId is the organization filter fixed
	 * by the last search; paging and delete reuse these instead of rereading the organization
	 * widget.
	 */
	private int offset;
	private int limit;
	private int count;
	private Long organizationId;
	
	private Listbox lbTransactionType;

	private Textbox txtRuleName;
	
	private Row organizationRow;
	private Listbox lbCoName;
	
	private TransactionTypeService transactionTypeService;
	private OrganizationRuleService organizationRuleService;
	private OrganizationService organizationService;
	private BankService bankService;
	private SystemParameterService systemParameterService;
	private ActivityService activityService;
	private Organization organization;
	private User user;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		organizationRuleService = (OrganizationRuleService) SpringUtil.getBean("organizationRuleService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		activityService = (ActivityService)SpringUtil.getBean("activityService");
		organization =  ContextHelper.getUser().getOrganization();
		organizationService=(OrganizationService) SpringUtil.getBean("organizationService");
		user =  ContextHelper.getUser();
		
		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
		// The first item carries a null value, which the handlers turn into a null type parameter,
		// so by default no transaction type is chosen.
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbTransactionType);
		pleaseSelect.setSelected(true);
		for (TransactionType transactionType : transactionTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(transactionType);
			listitem.setLabel(transactionType.getTransTypeName());
			listitem.setParent(lbTransactionType);
			
		}
		/*query listbox organization name*/
		if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			// SYS_ADM users get an organization picker whose null-valued first item leaves the
			// organization filter unset; other users have the row hidden and are filtered by their
			// own organization at search time.
			Listitem selectDefaultCO = new Listitem();
			selectDefaultCO.setValue(null);
			selectDefaultCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			selectDefaultCO.setParent(lbCoName);
			selectDefaultCO.setSelected(true);
			List <Organization> organizations= organizationService.getAllOrganization();
			System.out.print(organizations);
			for (Organization organization : organizations) {
				
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbCoName);
			}
		}else{
			organizationRow.setVisible(false);
		}
		/*end of query listbox organization name*/
		
		modelList = new ListModelList();
		// Rows are drawn by the renderer below from whatever model a search later sets; the model
		// starts out empty.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// The page size is stored as text; a value that does not parse as an int makes
		// Integer.parseInt throw, and the page setup fails.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}
	
	/**
	 * Each new search starts again from the first page.
	 */
	public void onClick$btnSearch() throws BusinessException, InterruptedException {		
		offset = 0;
		TransactionType transactionType = lbTransactionType.getSelectedItem().getValue();
		txtRuleName.getValue();
		Map<String, String> param = new HashMap<String, String>();
		TransactionType tp = lbTransactionType.getSelectedItem().getValue();
		param.put("ruleName", txtRuleName.getValue());
		param.put("type", tp!=null?tp.getTransTypeCode():null);
		
		if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
		
		}
		// A SYS_ADM user may pick an organization from lbCoName; any other user searches within
		// their own organization through findByParameter.
		if (organization == null || user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			// organizationId is reset here and set again only from a chosen organization, so
			// picking the null first item passes a null organization id.
			organizationId = null;
			if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
				Organization selectedOrganization = lbCoName.getSelectedItem().getValue();
				if(selectedOrganization!=null)
				{
					organizationId = selectedOrganization.getOrganizationId();
				}
				// The total is the size of the list fetched from offset 0 with limit -1. It is a
				// full fetch rather than a count query, and the pager shows this total.
				count = organizationRuleService.findByParameterAll(param, organizationId , 0, -1).size();

			}
					
		}else{
			// Non-SYS_ADM users with an organization are pinned to its id, so their searches and
			// paging stay within that organization.
			organizationId = organization.getOrganizationId();
			count = organizationRuleService.findByParameter(param,  organizationId, 0, -1).size();
		}
				
		search();
	}
	
	public void onClick$btnAdd(){
		navigateTo("~./va/admin/systemsettingmanagement/accountRuleValueAdd.zul", null, winAccountRuleValueSearch);
	}
	
	public void onClick$btnCoRule(){
		navigateTo("~./va/admin/systemsettingmanagement/coAccountRuleValue.zul", null, winAccountRuleValueSearch);
	}
	
	
	/**
	 * Loads only the first page, from offset 0 with the stored page size, using the organizationId
	 * and count left by the caller. SYS_ADM users go through findByParameterAll and others through
	 * findByParameter.
	 */
	protected void search() {
		TransactionType transactionType = lbTransactionType.getSelectedItem().getValue();
		txtRuleName.getValue();
		
		List<OrganizationRule> list = new ArrayList<OrganizationRule>();
		Map<String, String> param = new HashMap<String, String>();
		TransactionType tp = lbTransactionType.getSelectedItem().getValue();
		param.put("ruleName", txtRuleName.getValue());
		param.put("type", tp!=null?tp.getTransTypeCode():null);
		if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
						
			list = organizationRuleService.findByParameterAll(param, organizationId, 0, limit);
		}else{
		
			list = organizationRuleService.findByParameter(param, organizationId, 0, limit);
		}
		
		// The pager is reset to page 0 to match the rows just loaded; for example, a count of 45
		// with a limit of 10 shows five pages.
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);

		// The paging listener is added only once, so repeated searches do not stack duplicate
		// handlers on the same pager.
		if (!paging.isListenerAvailable(ZulEvents.ON_PAGING, true)) {
			paging.addEventListener(ZulEvents.ON_PAGING,new OnPagingEventListener());
		}
		paging.setParent(divSearchResult);
		
		



		// A new model replaces the old one instead of clearing it, and a null or empty result
		// leaves the grid with no rows.
		modelList = new ListModelList();
		if(list != null && list.size() > 0){
			modelList.addAll(list);
		}
		gridSearchResult.setModel(modelList);
		
		
		divSearchResult.setVisible(true);
	}	
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				// Each row gets eight cells in this order: rule name, transaction type or "-",
				// bank or "-", minimum, currency or "-", from-date, to-date, actions.
				final OrganizationRule accountRule = (OrganizationRule) data;
				renderDataRow(row, accountRule);
			}
			
			private void renderDataRow(Row row, final OrganizationRule accountRule){
				try {
					new Label(accountRule.getMasterRule().getRuleName()).setParent(row);
					if(accountRule.getTransactionType() != null){
						new Label(accountRule.getTransactionType().getTransTypeName()).setParent(row);
					}else{
						new Label("-").setParent(row);						
					}
					new Label(accountRule.getBank() == null ? "-" : accountRule.getBank().getBankName()).setParent(row);		
					new Label(FormatterUtil.bigDecimalFormat(accountRule.getMinimum())).setParent(row);
					new Label(accountRule.getCurrencyCode() == null ? "-" : accountRule.getCurrencyCode()).setParent(row);
					new Label(FormatterUtil.dateFormat(accountRule.getEffectiveDateFrom())).setParent(row);
					new Label(FormatterUtil.dateFormat(accountRule.getEffectiveDateTo())).setParent(row);
					Div actionDiv = new Div();
					final Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);
					// Edit and view pass the row's rule through getArgs, so the target page
					// receives this same object under the key "organizationRule".
					editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
						private static final long serialVersionUID = 4354792252688672235L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo("~./va/admin/systemsettingmanagement/accountRuleValueEdit.zul", getArgs(accountRule), winAccountRuleValueSearch);
							}
						}					
					});
					
					final Button viewButton = new Button(CommonFns.getLabel("va.common.view"));
					viewButton.setParent(actionDiv);
					viewButton.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
						private static final long serialVersionUID = 4354792252688672235L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo("~./va/admin/systemsettingmanagement/accountRuleValueView.zul", getArgs(accountRule), winAccountRuleValueSearch);
							}
						}					
					});
					
					final Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);
					deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
						private static final long serialVersionUID = 4354792252688672235L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// Deletion happens only after the user confirms. The reply arrives
								// as a separate event, and any event name other than onOk leaves
								// the rule in place.
								Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.account.message.delete.confirm"), CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question", new EventListener(){
									@Override
									public void onEvent(Event event)throws Exception 
									{
										if(event.getName().equalsIgnoreCase("onOk"))
										{
											// The activity entry is written before the delete
											// call, so it is recorded even if the delete then
											// throws.
											activityService.createActivity(ContextHelper.getUser().getLoginId(), null, "Account Rule Value", "Admin user " + ContextHelper.getUser().getLoginId() + " Delete " + accountRule.getMasterRule().getRuleName() + " for orgId : " + accountRule.getOrganizationId(), "APPROVE", "SETTLED", "");
											organizationRuleService.delete(accountRule);
											
											Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.account.message.delete"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
											// The filters are rebuilt from the widgets' current
											// state, which may differ from the last search, while
											// organizationId is kept from that search; the grid
											// then returns to the first page.
											offset = 0;
											TransactionType transactionType = lbTransactionType.getSelectedItem().getValue();
											txtRuleName.getValue();
											Map<String, String> param = new HashMap<String, String>();
											TransactionType tp = lbTransactionType.getSelectedItem().getValue();
											param.put("ruleName", txtRuleName.getValue());
											param.put("type", tp!=null?tp.getTransTypeCode():null);
											// recount all matching rules so the pager total stays correct
											if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
												count = organizationRuleService.findByParameterAll(param, organizationId, 0, -1).size();
											}else{
												count = organizationRuleService.findByParameter(param, organizationId, 0, -1).size();
											}
											search();
										}								
									}});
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
	 * Turns a pager page number into a row offset. It uses the outer composer's limit and offset
	 * fields, so it has to stay an inner, non-static class.
	 */
	public final class OnPagingEventListener implements SerializableEventListener{
		
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
	        if (event instanceof PagingEvent) {
	            PagingEvent pe = (PagingEvent) event;
	            int pageNo = pe.getActivePage();
	            // For example, page index 2 with a limit of 10 gives an offset of 20, so rows 21
	            // to 30 are requested.
	            offset = pageNo * limit ;

	            refreshModel(offset);
	        }
	    }
	}
	
	/**
	 * Reloads the grid for one page at the given offset, using the stored organizationId and
	 * count. SYS_ADM users get findByParameterAll's list in place of findByParameter's. The pager
	 * keeps its active page, because only its total is reset.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		
		Map<String, String> param = new HashMap<String, String>();
		TransactionType tp = lbTransactionType.getSelectedItem().getValue();
		param.put("ruleName", txtRuleName.getValue());
		param.put("type", tp!=null?tp.getTransTypeCode():null);
		
		List<OrganizationRule> list = organizationRuleService.findByParameter(param, organizationId, offset, limit);
		
		if (user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			list = organizationRuleService.findByParameterAll(param, organizationId, offset, limit);
		}
		paging.setTotalSize(count);

		modelList = new ListModelList();
		if(list != null && list.size() > 0){
			modelList.addAll(list);
		}
		gridSearchResult.setModel(modelList);
		
	}
	
	/**
	 * Wraps the rule in the navigation argument map; the key must stay "organizationRule" because
	 * the edit page reads it by that name.
	 */
	public Map<String, Object> getArgs(OrganizationRule accountRule) throws Exception{
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("organizationRule", accountRule);
		return args;
	}	
}
