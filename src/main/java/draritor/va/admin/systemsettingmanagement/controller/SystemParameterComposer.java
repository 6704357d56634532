/*
 * Drives a ZK search page for system parameters. A search button filters by the code textbox, a
 * Paging control pages through the results, and each grid row offers an edit button that opens the
 * edit page. The page size comes from the MAX_ROW_PER_PAGE parameter, read once in doAfterCompose.
 * onClick$btnSearch has to run first, because it resets offset and stores the total count that
 * search and refreshModel later give the paging control. search builds the first page and hooks up
 * OnPagingEventListener, which turns each page change into an offset and calls refreshModel.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.SystemParameter;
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
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SystemParameterComposer extends CommonSearchComposer {

    private static final long serialVersionUID = 8225042379537654103L;
    private static final Logger logger = Logger.getLogger(SystemParameterComposer.class);
    
    private Window winSystemParameter;
    private static final String EDIT = "Edit";
    
    private Textbox txtCode;

    private Paging paging;
    /**
     * offset is the index of the first row on the shown page, limit is the page size and count is
     * the number of hits from the last search. All three are shared by search, refreshModel and
     * the paging listener.
     */
    private int offset;
    private int limit;
    private int count;
    
    private SystemParameterService systemParameterService;

    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		systemParameterService = (SystemParameterService) SpringUtil
				.getBean("systemParameterService");
		
		modelList = new ListModelList<SystemParameter>();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// The parameter value must parse as an integer, for example "10", or parseInt throws and
		// composing stops.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}
    
    protected void navigateTo(String url, Map<String, Object> args,
			Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}

    public void onClick$btnSearch() {
	try {
	    offset = 0;

	    String code = txtCode.getValue();
	    // The total comes from running the same search with offset 0 and limit -1 and taking the
	    // size of the returned list. It is stored only here and reused for every later page
	    // change.
	    count = systemParameterService.searchSystemParameter(code, 0, -1).size();

	    search();
	} catch (BusinessException e) {
	    logger.error(e);
	    Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
	}
    }

    public void onClick$btnNew() {
	navigateTo("~./va/admin/systemsettingmanagement/systemParameterAdd.zul", null, winSystemParameter);
    }

    protected void search() {
    	try {
    	    String code = txtCode.getValue();

    	    List<SystemParameter> list = systemParameterService.searchSystemParameter(code, offset, limit);
    	    
    	    // Total and page size let the control work out its page count: count 25 with limit 10
    	    // gives three pages. The active page goes back to 0 to match offset 0.
    	    paging.setTotalSize(count);
    		paging.setPageSize(limit);
    		paging.setActivePage(0);
    		paging.setDetailed(true);
    		// The listener is added only when none is registered yet, so repeated searches do not
    		// stack listeners that would each reload the page.
    		if (!paging.isListenerAvailable("onPaging", true)) {
    			paging.addEventListener("onPaging", new OnPagingEventListener());
    		}
    		paging.setParent(divSearchResult);
    		// A fresh model replaces the previous one, so rows from an earlier search do not
    		// remain. A null or empty list leaves the grid empty.
    		modelList = new ListModelList<SystemParameter>();
    		if(list != null && list.size() > 0) {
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
				renderDataRow(row, (SystemParameter) data);

			}
			
			private void renderDataRow(Row row,
					final SystemParameter systemParameter) {

				try {
					new Label(systemParameter.getSystemParameterCode())
							.setParent(row);
					new Label(systemParameter.getSystemParameterValue())
							.setParent(row);
					// Each button's listener captures its own row's parameter, which getArgs
					// passes on to the edit page.
					Button editButton = new Button(EDIT);
					editButton.setParent(row);
					editButton
							.addEventListener(Events.ON_CLICK,
									new SerializableEventListener() {

										private static final long serialVersionUID = 4354792252688672235L;

										@Override
										public void onEvent(Event event)
												throws Exception {
											String eventName = event.getName();
											if (eventName
													.equals(Events.ON_CLICK)) {
												navigateTo(
														"~./va/admin/systemsettingmanagement/systemParameterEdit.zul",
														getArgs(systemParameter),
														winSystemParameter);
											}
										}
									});
				} catch (Exception e) {
					// A failure while building one row is only logged, and render still returns,
					// so the remaining rows are rendered.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

    /**
     * Registered on the paging control by search. It reads the newly chosen page and reloads just
     * that slice.
     */
    public final class OnPagingEventListener implements
	    SerializableEventListener {
	private static final long serialVersionUID = -8125552194305537782L;

	public void onEvent(Event event) throws Exception {
	    if (event instanceof PagingEvent) {
		PagingEvent pe = (PagingEvent) event;
		int pageNo = pe.getActivePage();
		// Pages are zero-based, so page 2 with limit 10 gives offset 20, the first row of the
		// third page.
		offset = pageNo * limit;
		refreshModel(offset);
	    }
	}
    }

    /**
     * Reloads only the rows of the given page. count is not recomputed, so the total stays as of
     * the last search, while the code filter is read from the textbox again.
     */
    void refreshModel(int offset) {
	try {

	    modelList.clear();
	    String code = txtCode.getValue();

	    List<SystemParameter> list = systemParameterService.searchSystemParameter(code, offset, limit);
	    
	    paging.setTotalSize(count);
	    modelList = new ListModelList<SystemParameter>();
		if(list != null && list.size() > 0) {
    		modelList.addAll(list);
		}
	    gridSearchResult.setModel(modelList);
	} catch (BusinessException e) {
	    logger.error(e);
	    Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
	}
    }
    
    /**
     * The edit composer reads the parameter back under the key systemParameter, and comp hands
     * over this composer.
     */
    public Map<String, Object> getArgs(SystemParameter systemParameter) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("systemParameter", systemParameter);
		args.put("comp", this);
		return args;
	}

}
