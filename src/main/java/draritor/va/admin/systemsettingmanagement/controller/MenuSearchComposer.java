/*
 * Drives a paged search screen for menu records. A search or a deletion counts all matches for the
 * typed name, search() then loads one page into the grid and sets up the pager, and each later
 * page change goes through OnPagingEventListener to refreshModel(). The fields offset, limit,
 * count and indexSearch are shared by these paths and by the row renderer, which numbers rows from
 * indexSearch. limit must be set in doAfterCompose before any search, because it sizes each page.
 * Each rendered row gets edit and delete buttons; edit opens the edit page with the menu in its
 * arguments, and delete asks for confirmation first.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.Menu;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.MenuService;
import draritor.va.core.service.SystemParameterService;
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

public class MenuSearchComposer extends CommonSearchComposer {
	private static final long serialVersionUID = -5664151754184984364L;
	private static final Logger logger = Logger.getLogger(MenuSearchComposer.class);
	
	private Window winMenuSearch;
	private Paging paging;
	/**
	 * Running row number shown in the first grid column; it is set to offset + 1 before a page
	 * loads and goes up by one for each row rendered.
	 */
	private int indexSearch;
	/**
	 * Zero-based index of the first record on the current page; for example, the third page
	 * (active page 2) with limit 10 gives 20.
	 */
	private int offset;
	private int limit;
	/**
	 * Total number of matches from the last search or deletion, used as the pager's total size and
	 * kept unchanged across page changes.
	 */
	private int count;
	private Textbox txtMenuName;
	
	private MenuService menuService;
	private SystemParameterService systemParameterService;
	private ActivityService activityService;
	
	private User admin;

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The logged-in user, kept for the login id written to the activity log when a menu is
		// deleted.
		admin = ContextHelper.getUser();
		
		menuService = (MenuService) SpringUtil.getBean("menuService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		modelList = new ListModelList<Object>();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Page size comes from the MAX_ROW_PER_PAGE system parameter, and Integer.parseInt throws
		// if its value is not a whole number. This must run before any search, since search() and
		// the paging listener both use limit.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}
	
	/**
	 * menu search button
	 */
	public void onClick$btnSearch(){
		try{
			// A new search always starts at the first page, so row numbers restart at 1.
			offset = 0;
			indexSearch = offset + 1;
			
			String menuName = txtMenuName.getValue();
			// The pager total is the size of the list returned for offset 0 and limit -1, a
			// separate query from the page load in search().
			count = menuService.searchMenu(menuName, 0, -1).size();
			
			search();
		}catch(BusinessException e){
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnNew(){
		navigateTo("~./va/admin/systemsettingmanagement/menuAdd.zul", null, winMenuSearch);
	}
	
	/**
	 * Loads the page that starts at offset into a fresh model, resets the pager to its first page
	 * with the current total and page size, and shows the result area. A BusinessException shows a
	 * generic failure message instead.
	 */
	protected void search() {
		try {
			String menuName = txtMenuName.getValue();
			List<Menu> list = menuService.searchMenu(menuName, offset, limit);
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// The listener is attached only once, so repeated searches do not make one page change
			// run refreshModel() several times.
			if (!paging.isListenerAvailable("onPaging", true)) {
				paging.addEventListener("onPaging", new OnPagingEventListener());
			}
			paging.setParent(divSearchResult);
			
			// A new model instance replaces the old one; a null or empty result leaves it empty,
			// so the grid shows no rows.
			modelList = new ListModelList<Object>();
			
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		}catch(BusinessException e){
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
		
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Menu)data);
			}

			// Adds cells in this order: running number, code, name, URL, parent menu name,
			// function name, then an action area. An empty or missing URL, parent or function
			// shows "-". Any exception is logged, and the row keeps whatever cells were already
			// added.
			private void renderDataRow(Row row, final Menu menu) {
				try {
					// Post-increment gives each row the current number and then moves it on, so
					// offset 20 numbers the rows 21, 22 and so on.
					new Label(indexSearch++ + "").setParent(row);
					new Label(menu.getMenuCode()).setParent(row);
					new Label(menu.getMenuName()).setParent(row);
					
					if(!ValidatorUtil.isEmpty(menu.getUrl())){
						new Label(menu.getUrl()).setParent(row);
					}else{
						new Label("-").setParent(row);
					}
					
					if(menu.getMenuParent() != null){
						System.out.println("--menu parent---" + menu.getMenuParent());
						System.out.println("---menu name----" + menu.getMenuName());
						
						new Label(menu.getMenuParent().getMenuName()).setParent(row);
						
						
					}else{
						new Label("-").setParent(row);
					}
					
					if(menu.getFunction() != null){
						new Label(menu.getFunction().getName()).setParent(row);
					}else{
						new Label("-").setParent(row);
					}
					
					
					Div actionDiv = new Div();
					
					Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);
					
					editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) {
								// The row's menu goes to the edit page under the key "menu", built
								// by getArgs.
								navigateTo("~./va/admin/systemsettingmanagement/menuEdit.zul", getArgs(menu), winMenuSearch);
							}
						}
					});
					
					
					Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);
					
					deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) {
								// Deletion waits for the user's answer: only OK leads into the
								// delete branch, and Cancel does nothing.
								Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.delete.menu.confirm"), CommonFns.getLabel("va.common.question"),
						                Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question", new EventListener() {
						                    @Override
						                    public void onEvent(Event event) throws Exception {

						                        if (event.getName().equalsIgnoreCase("onOk")) {
						                        	// After the delete, an activity entry with the
						                        	// admin's login id and the menu code is written
						                        	// before the success message appears.
						                        	menuService.deleteMenu(menu.getMenuId());
						                        	
						                        	activityService.createActivity(admin.getLoginId(),
			                        	 					 "Code : " + menu.getMenuCode(), "MENU MANAGEMENT",
			                        	 					 "Admin remove " + menu.getMenuCode(), "APPROVE", "SETTLED", "");
			                        	 
						                                    Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.menu.message.delete.menu"), CommonFns.getLabel("va.common.success"), Messagebox.OK,
						                                			"z-msgbox z-msgbox-information");
						                                    
						                                    // Reloads from page one with a recounted total, the
						                                    // same steps as the search button, so the pager
						                                    // matches the reduced number of menus.
						                                    offset = 0;
						                        			indexSearch = offset + 1;
						                        			
						                        			String menuName = txtMenuName.getValue();
						                        			count = menuService.searchMenu(menuName, 0, -1).size();
						                        			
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

	/**
	 * Turns a pager click into an offset, the zero-based active page times limit, then reloads
	 * that page; for example, page index 2 with limit 10 gives offset 20.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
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
	 * Reloads one page for the current name filter without changing count, the page size or the
	 * active page, so the pager stays where the user clicked. Row numbering restarts at offset +
	 * 1, and a BusinessException is only logged.
	 */
	void refreshModel(int offset) {
		try {
			indexSearch = offset + 1;
			modelList.clear();
			
			String menuName = txtMenuName.getValue();
			List<Menu> list = menuService.searchMenu(menuName, offset, limit);
			
			paging.setTotalSize(count);
			modelList = new ListModelList<Object>();
			
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			
			gridSearchResult.setModel(modelList);
		}catch(BusinessException e){
			logger.error(e);
		}
		
	}
	
	/**
	 * Wraps the menu in an argument map under "menu" for the edit page.
	 */
	public Map<String, Object> getArgs(Menu menu) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("menu", menu);
		return args;
	}

}
