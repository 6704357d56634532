/*
 * Drives a paged search screen for Function records filtered by code and name. doAfterCompose
 * looks up the services, installs the row renderer and reads the page size from the
 * MAX_ROW_PER_PAGE system parameter, so it must run before any search. The search button resets
 * the offset, computes a total count and calls search(), which loads one page and sets up the
 * pager. Paging events move the offset and reload through refreshModel. The offset, limit and
 * count fields are shared by all of these paths. Each rendered row carries edit and delete
 * buttons, and a delete recounts and reloads from the first page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.Function;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionService;
import draritor.va.core.service.SystemParameterService;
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

public class FunctionSearchComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 8225042379537654103L;

	private static final Logger logger = Logger.getLogger(SystemParameterComposer.class);
	
	
	private Window winFunction;
	
	private static final String EDIT = "Edit";
	private static final String DELETE = "Delete";
	
	private Textbox txtCode;
	private Textbox txtName;
	private Paging paging;
	/**
	 * Index of the first record on the current page; it is passed to the service as the start
	 * position.
	 */
	private int offset;
	private int limit;
	/**
	 * Total number of matches, fed to the pager; only the search button and a delete recompute it.
	 */
	private int count;
	
	private FunctionService functionService;
	private SystemParameterService systemParameterService;
	
	
	private ActivityService activityService;
	
	/**
	 * The user captured at compose time; its login id is written into the activity record on
	 * delete.
	 */
	private User admin;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		admin = ContextHelper.getUser();
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		functionService = (FunctionService) SpringUtil.getBean("functionService");
		
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// Integer.parseInt throws NumberFormatException if the parameter text is not a number, and
		// that aborts composing the page.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}
	
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent){
		super.navigateTo(url, args, currentComponent);
	}
	
	public void onClick$btnSearch(){
		
		try {
		
			// A new search always starts at the first page; search() reads this offset and also
			// forces the pager to page 0.
			offset = 0;
			
			String code = txtCode.getValue();
			String name = txtName.getValue();
			
			// The total comes from the size of the list returned for offset 0 and limit -1, not
			// from a separate count query.
			count = functionService.searchFunction(code, name, "",0,-1).size();
			
			search();
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnNew(){
		this.navigateTo("~./va/admin/systemsettingmanagement/functionAdd.zul", null, winFunction);
	}
	
	@SuppressWarnings("unchecked")
	protected void search() {
		
		try {
			
			String code = txtCode.getValue();
			String name = txtName.getValue();
			
			List<Function> list = functionService.searchFunction(code, name, "", offset, limit);
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// The listener is added only once; without this check, every search would stack
			// another listener and reload the grid several times per page change.
			if (!paging.isListenerAvailable("onPaging", true)) {
				paging.addEventListener("onPaging", new OnPagingEventListener());
			}
			paging.setParent(divSearchResult);
	
			// A fresh model replaces the old one and is assigned to the grid. A null or empty
			// result leaves it empty, but the result area is still made visible.
			modelList = new ListModelList();
			
			if(list != null && list.size() > 0)
				modelList.addAll(list);
	
			gridSearchResult.setModel(modelList);
			
			divSearchResult.setVisible(true);
			
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
		
	}
	
	/**
	 * Each row gets a code label, a name label and a div with Edit and Delete buttons; the button
	 * listeners capture that row's Function.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 112257226428925146L;
			
			/**
			 * Render one row
			 * */
			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Function)data);
			}
			
			/**
			 * Render the row of the function table
			 * */
			private void renderDataRow(Row row, final Function function) {
				// Any failure while building a row is only logged, so the row may be left with
				// just some of its cells.
				try {
					
					new Label(function.getFunctionCode()).setParent(row);
					new Label(function.getName()).setParent(row);
					
					
					Div actionDiv = new Div();
					
					Button editButton = new Button(EDIT);
					editButton.setParent(actionDiv);
					
					Button deleteButton = new Button(DELETE);
					deleteButton.setParent(actionDiv);
					
					editButton.addEventListener("onClick", new SerializableEventListener() {
						
						private static final long serialVersionUID = 4354792252688672235L;
	
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								navigateTo("~./va/admin/systemsettingmanagement/functionEdit.zul", getArgs(function), winFunction);
							}
						}
					});
					
					deleteButton.addEventListener("onClick", new SerializableEventListener() {
						
						private static final long serialVersionUID = 4354792252688672235L;
						
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								
								String message = "va.admin.systemsettingmanagement.function.message.delete.confirm";
								// The callback acts only on "onOk"; choosing Cancel leaves the
								// record and the grid unchanged.
								Messagebox.show(CommonFns.getLabel(message), CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question", new EventListener() {
									
									@Override
									public void onEvent(Event event) throws Exception {

										if (event.getName().equalsIgnoreCase("onOk")) {
											
											
											functionService.deleteFunction(function.getFunctionId());
											
											activityService.createActivity(admin.getLoginId(), "Code : " + function.getFunctionCode(), "FUNCTION", "Admin editted " + function.getFunctionCode(), "APPROVE", "SETTLED", "");
											
											Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.function.delete"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
										
											
											// The current text box values are reused, so the
											// reload follows whatever filter is typed now, not
											// necessarily the one last searched.
											String code = txtCode.getValue();
											String name = txtName.getValue();
											
											// The total is recounted after the delete so the pager
											// reflects the removed row before the grid reloads,
											// which starts again from the first page.
											count = functionService.searchFunction(code, name, "",0,-1).size();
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
	
	/**
	 * Converts the zero-based page index into an offset, e.g. page 2 with limit 10 gives offset
	 * 20, then reloads that page.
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
	
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		
		try {
				
			modelList.clear();
			
			String code = txtCode.getValue();
			String name = txtName.getValue();
			
			List<Function> list = functionService.searchFunction(code, name, "", offset, limit);
	
			paging.setTotalSize(count);
	
			modelList = new ListModelList();
			
			if(list != null && list.size() > 0)
				modelList.addAll(list);
	
			gridSearchResult.setModel(modelList);
			
		} catch (BusinessException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Passes the selected Function under "function" and this composer under "comp" to the edit
	 * page.
	 */
	public Map<String, Object> getArgs(Function function) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("function", function);
		args.put("comp", this);
		return args;
		}
	}
