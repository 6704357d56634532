/*
 * Drives an admin screen that lists the lookup entries of one chosen group code, one page at a
 * time. On compose it fills the group listbox with a null "please select" item plus every group
 * code, installs the row renderer and reads the page size from the MAX_ROW_PER_PAGE system
 * parameter. A search first fetches the whole group with limit -1 only to count it, then loads the
 * first page. The paging listener reloads later pages through the shared offset, limit and count
 * fields. A confirmed delete records an activity and reruns the search from page one.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.LookupService;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class LookupSearchComposer extends CommonSearchComposer  {
	private static final long serialVersionUID = -5664151754184984364L;
	private static final Logger logger = Logger.getLogger(LookupSearchComposer.class);
	
	private Window winLookupSearch;
	private Paging paging;
	/**
	 * Number shown in the first column of the next rendered row. Each load sets it to offset + 1,
	 * and the renderer advances it once per row.
	 */
	private int indexSearch;
	/**
	 * Zero-based index of the first row on the current page, always a page number times limit.
	 */
	private int offset;
	/**
	 * Rows per page, taken from MAX_ROW_PER_PAGE and passed as the fetch size of every page query.
	 */
	private int limit;
	/**
	 * Total rows in the selected group. Only the search button and the refresh after a delete set
	 * it; search() and refreshModel only read it.
	 */
	private int count;
	
	/**
	 * Its first item holds null, which marks that no group has been chosen.
	 */
	private Listbox lbLookupGroupCode;
	
	private LookupService lookupService;
	private SystemParameterService systemParameterService;
	private ActivityService activityService;
	
	/**
	 * User captured at compose time, whose login id is written into the activity entry on delete.
	 */
	private User admin;

	/**
	 * Builds the listbox items in order, so the null item comes first and starts out selected.
	 * Integer.parseInt throws NumberFormatException if the parameter value is not a whole number,
	 * which ends the compose.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		admin = ContextHelper.getUser();
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		List<String> lookupGroups = lookupService.getLookupGroupCode();
		
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbLookupGroupCode);
		pleaseSelect.setSelected(true);
		
		for (String lookupGroup : lookupGroups) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupGroup);
			listitem.setLabel(lookupGroup);
			listitem.setParent(lbLookupGroupCode);
		}
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}

    /**
     * Always restarts at the first page. Example: a group with 23 rows and limit 10 gives count
     * 23, so the paging bar shows 3 pages and rows are numbered from 1.
     */
    public void onClick$btnSearch() { 
    	try {
    		offset = 0;
        	indexSearch = offset + 1;
        	if (lbLookupGroupCode.getSelectedItem().getValue() != null) {
        		String lookupGroupCode = lbLookupGroupCode.getSelectedItem().getValue();
        		// The size of the full fetch becomes the total that search() and refreshModel give
        		// to the paging bar.
        		count = lookupService.getLookupByLookupGroupCode(lookupGroupCode, 0, -1).size();
        		search();
        	} else {
        		// Reached while the null item is selected. No query runs and the old results stay
        		// on screen.
        		Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.groupcode"),
    					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
        	}
    	} catch (BusinessException e) {
    		logger.error(e);
    		Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
    	} catch (Exception e){
    		e.printStackTrace();
    		Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
    	}   	
    }
    
    /**
     * Opens the add page. The selected group code is passed as lookupGroupCode only when a real
     * group is chosen, because getArgs drops a null code.
     */
    public void onClick$btnNew() {
    	try {
    		String lookupGroupCode = null;
    		if (lbLookupGroupCode.getSelectedItem().getValue() != null) {
        		lookupGroupCode = lbLookupGroupCode.getSelectedItem().getValue();
        	}
    		navigateTo("~./va/admin/systemsettingmanagement/lookupAdd.zul", getArgs(null, lookupGroupCode), winLookupSearch);
    	}catch(Exception e){
    		logger.error(e);
    		Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
    }
    
    /**
     * Loads the page at the current offset and resets the paging bar to page 0 with the stored
     * count and limit. Callers must set count and offset first.
     */
    protected void search(){    
    	try {
    		String lookupGroupCode = lbLookupGroupCode.getSelectedItem().getValue();
    		List<Lookup> list = lookupService.getLookupByLookupGroupCode(lookupGroupCode, offset, limit);
            
            paging.setTotalSize(count);
            paging.setPageSize(limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            // The listener is attached only once, however many searches run. A second listener
            // would reload each page twice per click.
            if (!paging.isListenerAvailable("onPaging", true)) {
                paging.addEventListener("onPaging", new OnPagingEventListener());
            }
            paging.setParent(divSearchResult);
            
    		// Each load binds a fresh model. The renderer then draws its rows, numbering them from
    		// indexSearch.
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
    
    /**
     * Turns a page click into a reload. Example: zero-based page 2 with limit 10 gives offset 20,
     * so rows are numbered from 21.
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
     * Unlike search(), this leaves the active page and page size alone, so the bar stays on the
     * clicked page. The parameter hides the field of the same name; the listener has already set
     * that field to the same value.
     */
    void refreshModel(int offset) {
        try {
        	indexSearch = offset + 1;
            modelList.clear();
            
            String lookupGroupCode = lbLookupGroupCode.getSelectedItem().getValue();
            List<Lookup> list = lookupService.getLookupByLookupGroupCode(lookupGroupCode, offset, limit);

            paging.setTotalSize(count);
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
     * Each row gets five labels (running number, group code, code, value, status) and then a div
     * holding the edit and delete buttons.
     */
    protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;
			
			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				Lookup lookup = (Lookup) data;
				
				renderDataRow(row, lookup);
            }
			
			private void renderDataRow(Row row, final Lookup lookup) {
				try {
					// Post-increment: the first row of a page loaded at offset 20 shows 21, and
					// the field then holds 22.
					new Label(indexSearch++ + "").setParent(row);
					new Label(lookup.getLookupGroupCode()).setParent(row);
					new Label(lookup.getLookupCode()).setParent(row);
					new Label(lookup.getLookupValue()).setParent(row);
					new Label(lookup.getStatus()).setParent(row);
					
					Div actionDiv = new Div();
					Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);
					// Opens the edit page with only the row's lookup in the arguments.
					editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo("~./va/admin/systemsettingmanagement/lookupEdit.zul", 
										getArgs(lookup, null), winLookupSearch);
							}
						}						
					});
					
					Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);
					// Asks for confirmation first. Only the OK reply deletes the row; cancel
					// leaves everything as it was.
					deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Messagebox.show(CommonFns.getLabel("va.core.lookup.message.delete.lookup.confirm"), 
										CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, 
										Messagebox.QUESTION, new EventListener() {
											@Override
											public void onEvent(Event event) throws Exception {
												if (event.getName().equalsIgnoreCase("onOk")){
													// If the delete throws, the steps after it do not
													// run, so no activity entry is written and the list
													// is not refreshed.
													lookupService.deleteLookup(lookup.getLookupId());
													activityService.createActivity(admin.getLoginId(),"Code : "+lookup.getLookupCode(), "LOOKUP MANAGEMENT", 
															"Admin removed " +lookup.getLookupCode(), "APPROVE", "SETTLED", "");
													
													Messagebox.show(CommonFns.getLabel("va.core.lookup.message.delete.lookup"), 
															CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
													
													// After a delete the total is counted again and the
													// list goes back to page one, so the numbering
													// restarts at 1.
													offset = 0;
													indexSearch = offset + 1;
													if (lbLookupGroupCode.getSelectedItem().getValue() != null) {
											    		String lookupGroupCode = lbLookupGroupCode.getSelectedItem().getValue();
											    		count = lookupService.getLookupByLookupGroupCode(lookupGroupCode, 0, -1).size();
											    		search();
											    	}
												}
											}
									 });
							}
						}						
					});
					
					actionDiv.setParent(row);
				}catch(Exception e){
					// A failure is logged and not rethrown, so the row keeps whatever cells were
					// added before it.
					logger.error(e.getMessage(),e);
				}
			}
		};
	}
    
    /**
     * Each key appears only when it has a value: "lookup" when the lookup is non-null, and
     * "lookupGroupCode" when ValidatorUtil finds the code not empty.
     */
    public Map<String, Object> getArgs(Lookup lookup, String lookupGroupCode) throws Exception {
        final Map<String, Object> args = new HashMap<String, Object>();

        if (lookup != null) {
            args.put("lookup", lookup);
        }
        
        if (!ValidatorUtil.isEmpty(lookupGroupCode)) {
            args.put("lookupGroupCode", lookupGroupCode);
        }
        
        return args;
    }
}
