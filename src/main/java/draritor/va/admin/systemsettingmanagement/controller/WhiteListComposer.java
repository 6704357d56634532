/*
 * Runs the whitelist search page. On composition it builds the organization and type filters,
 * fills a map from type code to display name, installs the row renderer, and reads the page size
 * from the MAX_ROW_PER_PAGE system parameter. The search button resets offset to 0 and calls
 * search(), which loads one page and the total count, sets up the pager and replaces the grid
 * model. Paging events turn the page number into an offset and call refreshModel. Each row has an
 * Edit button, which opens the edit page with that entry, and a Delete button, which asks for
 * confirmation, removes the entry and searches again from the start. The handlers share offset,
 * limit, count and modelList.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.WhiteList;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.WhiteListService;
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
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class WhiteListComposer extends CommonSearchComposer{

	private static final Logger logger = Logger.getLogger(WhiteListComposer.class);
	private WhiteListService whiteListService;
	private OrganizationService organizationService;
	private SystemParameterService systemParameterService;
	private Listbox lbSelectCO;
	private Listbox lbType;
	private Row rowSelectCO;
	private Row rowSelectType;
	private Paging paging;
	private Window winWhiteListSearch;
	/**
	 * offset is the index of the first row on the current page, limit is the page size read at
	 * composition, and count is the total from the last query.
	 */
	private int offset, limit, count;
	/**
	 * Keys must match the Long values stored in lbType; a code with no entry renders as a null
	 * label.
	 */
	private Map<Long, String> typeConstant;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		whiteListService = (WhiteListService) SpringUtil.getBean("whiteListService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		systemParameterService = (SystemParameterService)SpringUtil.getBean("systemParameterService");
		
//		init org
		rowSelectCO.setVisible(true);
		
		// The null-valued placeholder is passed through as a null filter when search reads the
		// selection.
		Listitem pleaseSelectCO = new Listitem();
		pleaseSelectCO.setValue(null);
		pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCO.setParent(lbSelectCO);
		pleaseSelectCO.setSelected(true);
		
		List<Organization>listCO = organizationService.getAllOrganization();
		for (Organization organization : listCO) {
            Listitem listitem = new Listitem();
            listitem.setValue(organization);
            listitem.setLabel(organization.getName());
            listitem.setParent(lbSelectCO);
        }
		
//		init type
		rowSelectType.setVisible(true);
		
		Listitem pleaseSelectType = new Listitem();
		pleaseSelectType.setValue(null);
		pleaseSelectType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectType.setParent(lbType);
		pleaseSelectType.setSelected(true);
		
		Listitem scp = new Listitem();
        scp.setValue(TransactionConstant.SCP_TYPE);
        scp.setLabel("SCP TYPE");
        scp.setParent(lbType);
        
        Listitem non = new Listitem();
        non.setValue(TransactionConstant.NONSCP_TYPE);
        non.setLabel("NON SCP TYPE");
        non.setParent(lbType);
        
        Listitem other = new Listitem();
        other.setValue(TransactionConstant.OTHER_TYPE);
        other.setLabel("OTHER TYPE");
        other.setParent(lbType);
		
        typeConstant = new HashMap<Long, String>();
        typeConstant.put(TransactionConstant.SCP_TYPE, "SCP TYPE");
        typeConstant.put(TransactionConstant.NONSCP_TYPE, "NON SCP TYPE");
        typeConstant.put(TransactionConstant.OTHER_TYPE, "OTHER TYPE");
        
		// set grid row renderer
        gridSearchResult.setRowRenderer(createGridRowRenderer());
        
        // The value must parse as an int, or composition fails with NumberFormatException. For
        // example, "10" gives queries of 10 rows and a pager of 10 per page.
        limit=Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE")
                .getSystemParameterValue());
        
	}
	
	@Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

        	private static final long serialVersionUID = 112257226428925146L;

			// Each model element is cast to WhiteList; the model is only filled from
			// whiteListService results.
			public void render(Row row, Object data, int index) throws Exception {
                renderDataRow(row, (WhiteList) data);
            }
			
			private void renderDataRow(Row row, final WhiteList wl) {
				
                Label lbIpAddress = new Label(wl.getIpAddress());
                lbIpAddress.setParent(row);
                
                Label description = new Label(wl.getDescription());
                description.setParent(row);
                
                // An entry with no organization gets a null label text instead of dereferencing
                // null.
                Label coName = new Label(wl.getOrganization()==null?null:wl.getOrganization().getName());
                coName.setParent(row);
                
                // Looks up the display name for the stored code; a code not in typeConstant yields
                // null.
                Label type = new Label(typeConstant.get(wl.getType()));
                type.setParent(row);
                
                Div actionDiv = new Div();
                Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
                editButton.setParent(actionDiv);
                editButton.addEventListener("onClick", new SerializableEventListener() {
                    /** Serializable */
                    private static final long serialVersionUID = 4354792252688672235L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            // The edit page reads the entry back from the "whiteList" key that
                            // getArgs sets.
                            navigateTo("~./va/admin/systemsettingmanagement/whiteListEdit.zul",getArgs(wl),winWhiteListSearch);
                        }
                    }
                });
                Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
                deleteButton.setParent(actionDiv);
                deleteButton.addEventListener("onClick", new SerializableEventListener() {
                    /** Serializable */
                    private static final long serialVersionUID = 4354792252688672235L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            // The entry is removed only when OK is chosen. search() then reloads
                            // the grid from the first page so the deleted row disappears.
                            Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.whitelist.message.delete.confirm"), CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION,
                                    new EventListener() {
                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            // Only the OK button's event removes the entry; Cancel
                                            // or closing the box does nothing.
                                            if (event.getName().equalsIgnoreCase("onOk")) {
                                            	// wl is the entity captured when this row was
                                            	// rendered, not reloaded before removal.
                                            	whiteListService.removeWhite(wl);
                                                Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.whitelist.message.delete"),  CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
                                                offset = 0;
                                                search();
                                            }
                                        }
                                    });
                            
                        }
                    }
                });
                actionDiv.setParent(row);
                
            }
        };
    }
	
	/**
	 * Wraps the entry in the argument map passed to the edit page under the key "whiteList".
	 */
	public Map<String, Object> getArgs(WhiteList wl) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("whiteList", wl);
        return args;
    }	
	
	@Override
	protected void search() {

		Organization organization = null;
		Long type = null;
		
		// A placeholder selection gives null here, and null is passed to the service as the
		// organization id or type.
		organization = lbSelectCO.getSelectedItem().getValue();
		type = lbType.getSelectedItem().getValue();
		
		// The first call loads the rows for the page. The pager total is the size of a second call
		// made from row 0 with a limit of -1.
		List<WhiteList>whiteListList = whiteListService.getAllWhiteList(organization==null?null:organization.getOrganizationId(), type, offset, limit);
		count = whiteListService.getAllWhiteList(organization==null?null:organization.getOrganizationId(), type, 0, -1).size();
		
		paging.setTotalSize(count);
        paging.setPageSize(limit);
        // Always shows the first page; both callers set offset to 0 before calling, so the pager
        // and the loaded rows agree.
        paging.setActivePage(0);

        paging.setDetailed(true);
        // search() runs on every button press. Without this check each search would add another
        // listener, and one page change would reload the grid several times.
        if (!paging.isListenerAvailable("onPaging", true)) {
            paging.addEventListener("onPaging", new OnPagingEventListener());
        }

        // Places the pager under the result area; calling this again on later searches keeps the
        // same parent.
        paging.setParent(divSearchResult);

        // A new model replaces the previous search's rows; an empty or null result leaves the grid
        // empty.
        modelList = new ListModelList();

        if (whiteListList != null && whiteListList.size() > 0) {
            modelList.addAll(whiteListList);
        }

        gridSearchResult.setModel(modelList);

        divSearchResult.setVisible(true);
        
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			// Only paging events are handled; other event types pass through unchanged.
			if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // This writes the outer field; a search after a delete starts again from 0.
                WhiteListComposer.this.offset = pageNo * limit;
                refreshModel(offset);
            }
		}
	}
	
	/**
	 * Reloads the page starting at offset, using the filters currently selected. Any exception is
	 * logged and shown.
	 */
	void refreshModel(int offset) {
		try{
			
	        Organization organization = null;
	        // A placeholder yields null, which stays null and is sent to the service as the
	        // organization id.
	        Organization orgTemp = lbSelectCO.getSelectedItem().getValue();
	        if (orgTemp != null){
	            organization = orgTemp;
	        }
	        
	        Long type = null;
			Long typeTemp = lbType.getSelectedItem().getValue();
	        if(typeTemp != null){
	        	type = typeTemp;
	        }
			
	        // Empties the current model before the new page is loaded into a fresh one.
	        modelList.clear();
	        List<WhiteList>list = new ArrayList<WhiteList>();
	        
			list = whiteListService.getAllWhiteList(organization==null?null:organization.getOrganizationId(), type, offset, limit);
			// The total is recounted on every page change, so rows added or removed since the
			// search change the pager size; the active page itself is not reset here.
			count = whiteListService.getAllWhiteList(organization==null?null:organization.getOrganizationId(), type, 0, -1).size();
			
			paging.setTotalSize(count);
			
	        modelList = new ListModelList();
	
	        if (list != null && list.size() > 0) {
	            modelList.addAll(list);
	        }
	
	        gridSearchResult.setModel(modelList);
		}catch (Exception e) {
            logger.error(e);
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnSearch() throws BusinessException {
        offset = 0;
        search();
    }
	
	/**
	 * Opens the add page with no arguments; that page returns to this search page after saving or
	 * cancelling.
	 */
	public void onClick$btnAdd() {
        navigateTo("~./va/admin/systemsettingmanagement/whiteListAdd.zul",null,winWhiteListSearch);
    }

}
