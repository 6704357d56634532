/*
 * Drives the account-rule search page, listing rules that match the code and name boxes in a paged
 * grid. Each row gets a running number, an edit button that opens the edit window for that rule,
 * and a delete button that stays disabled. The search button resets to the first page, stores a
 * total count and calls search, which loads one page, sets up the paging bar and replaces the grid
 * model. Later page changes reload rows through refreshModel. Page size, offset, total and row
 * number are fields shared by these methods and the row renderer.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.service.MasterRuleService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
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

public class AccountRuleSearchComposer extends CommonSearchComposer{


	private static final long serialVersionUID = 1699925541785675858L;
	private static final Logger logger = Logger.getLogger(AccountRuleSearchComposer.class);
	
	/* zul components */
	private Window winAccountRuleSearch;
	private Paging paging;
	/**
	 * Running number shown in the first grid column. It is set to offset + 1 before each page load
	 * and increases once per rendered row, so with a page size of 10 the rows of the third page
	 * show 21 to 30.
	 */
	private int indexSearch;
	private int offset;
	/**
	 * Page size, read from the MAX_ROW_PER_PAGE system parameter at compose time.
	 */
	private int limit;
	/**
	 * Total match count, set only by the search button and reused by every later page load.
	 */
	private int count;
	
	private Textbox txtRuleCode;
	private Textbox txtRuleName;
	
	/* service */
	private MasterRuleService masterRuleService;
	private SystemParameterService systemParameterService;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		/* assign zul components to this java components */
		super.doAfterCompose(comp);
		
		masterRuleService = (MasterRuleService) SpringUtil.getBean("masterRuleService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		modelList = new ListModelList<MasterRule>();
		gridSearchResult.setRowRenderer(this.createGridRowRenderer());
		
		// The parameter value must parse as an int; otherwise parseInt throws and compose fails.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		
	}
	
	public void onClick$btnSearch() throws BusinessException{
		try {
			offset = 0;
			indexSearch = offset + 1;
			
			String ruleCode = txtRuleCode.getValue();
			String ruleName = txtRuleName.getValue();
			
			// The size of the list returned for offset 0 and limit -1 becomes the total given to
			// the paging bar.
			count = masterRuleService.searchMasterRule(ruleCode, ruleName, 0, -1).size();
			System.out.println(count);
			search();
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnAdd() {
		navigateTo( "~./va/admin/systemsettingmanagement/accountRuleAdd.zul",  null, winAccountRuleSearch);
	}
	
	@SuppressWarnings("unchecked")
	protected void search() {
		try {
			String ruleCode = txtRuleCode.getValue();
			String ruleName = txtRuleName.getValue();
			
			List<MasterRule> list = masterRuleService.searchMasterRule(ruleCode, ruleName, offset, limit);
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// A new search always puts the paging bar back on its first page, matching the offset
			// of 0 set by the search button.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// search runs on every search click, so the listener is added only when none is
			// registered for onPaging yet; this keeps each paging event from loading the page more
			// than once.
			if (!paging.isListenerAvailable("onPaging", true)) {
				paging.addEventListener("onPaging", new OnPagingEventListener());
			}
			paging.setParent(divSearchResult);
			
			// A fresh model replaces the inherited one each time; a null or empty result leaves
			// the grid empty.
			modelList = new ListModelList<MasterRule>();
			if(list!=null && list.size()>0)
				modelList.addAll(list);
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
				renderDataRow(row, (MasterRule)data);
			}
			
			private void renderDataRow(Row row,final MasterRule masterRule) {
				try {
					// indexSearch is the composer's field, so numbering continues from row to row
					// within the page being rendered.
					new Label(indexSearch++ + "").setParent(row);
					new Label(masterRule.getRuleCode()).setParent(row);
					new Label(masterRule.getRuleName()).setParent(row);
					new Label(masterRule.getDescription()).setParent(row);
					
					Div actionDiv = new Div();
					Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);
					// Each edit button captures its own row's rule and passes it to the edit page,
					// where getArgs puts it under "masterRule".
					editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							final String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo( "~./va/admin/systemsettingmanagement/accountRuleEdit.zul",  getArgs(masterRule), winAccountRuleSearch);
							}
						}
					});
					Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);
					deleteButton.setDisabled(true);
					actionDiv.setParent(row);
				} catch(Exception ex) {
					// A rendering failure is only logged, so that row may be left partly filled
					// instead of stopping the rest of the grid.
					logger.error(ex.getMessage(), ex);
				}
			}
		};
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(final Event event) throws Exception {

			if (event instanceof PagingEvent) {
				final PagingEvent pe = (PagingEvent) event;
				final int pageNo = pe.getActivePage();
				// Pages are zero-based, so with a limit of 10, page 2 gives offset 20.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	/**
	 * Loads one page at the given offset but leaves the active page and page size alone, since the
	 * paging bar already holds them; the total is still the count from the last search click.
	 */
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {

		try {
			indexSearch = offset + 1;
			modelList.clear();
			
			String ruleCode = txtRuleCode.getValue();
			String ruleName = txtRuleName.getValue();
			
			List<MasterRule> list = masterRuleService.searchMasterRule(ruleCode, ruleName, offset, limit);
			
			paging.setTotalSize(count);
			
			modelList = new ListModelList<MasterRule>();
			if(list!=null && list.size()>0)
				modelList.addAll(list);
			gridSearchResult.setModel(modelList);
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	/**
	 * get Arguments
	 * @param masterRule
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> getArgs(MasterRule masterRule) throws Exception {
		// The key matches the one the edit composer reads from arg in doAfterCompose.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("masterRule", masterRule);
		return args;
	}
	
	
}
