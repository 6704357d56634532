/*
 * Drives the country search page: it pages through countries matching a trimmed code and value
 * filter. A search first counts the matches into count, then search() loads the first page and
 * attaches a paging listener. Page changes go through OnPagingEventListener to refreshModel, which
 * reloads the rows at the new offset. The row renderer numbers rows from the shared indexSearch
 * field and adds edit, delete and add-province buttons. A confirmed delete removes the country,
 * recounts and reloads from page one. doAfterCompose must run first, since it sets the services
 * and limit.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Country;
import draritor.va.core.service.CountryService;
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

public class CountrySearchComposer extends CommonSearchComposer{

	private static final long serialVersionUID = -4028649882775683488L;
	private static final Logger logger = Logger.getLogger(CountrySearchComposer.class);
	
	private Window winCountrySearch;
	private Paging paging;
	/**
	 * Row number the renderer gives the next rendered row. It is set to offset + 1 before each
	 * load so numbering carries on across pages.
	 */
	private int indexSearch;
    /**
     * offset is the index of the first row on the current page, limit is the page size read at
     * composition, and count is the match total from the last count query.
     */
    private int offset;
    private int limit;
    private int count;
    
    private Textbox txtCountryCode;
    private Textbox txtCountryValue;
    
    private CountryService countryService;
	private SystemParameterService systemParameterService;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
    	countryService = (CountryService) SpringUtil.getBean("countryService");
    	systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
    	modelList = new ListModelList();
    	gridSearchResult.setRowRenderer(createGridRowRenderer());
    	// Page size comes from the MAX_ROW_PER_PAGE system parameter; a non-numeric value makes
    	// parseInt throw and composition fail.
    	limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
    }
    
    public void onClick$btnSearch(){
    	// A new search always starts at the first page, so the row numbers start at 1.
    	offset = 0;
    	indexSearch = offset + 1;
    	try {
			// Code and value are trimmed here and in every later reload. The count query and the
			// page queries then use the same filter and agree.
			String code = txtCountryCode.getValue().trim();
			String value = txtCountryValue.getValue().trim();
			// The count is narrowed to int for the field and the paging total. It must be set
			// before search() reads it.
			count = (int) countryService.getCountCountriesByCodeAndValue(code, value);
			search();
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
    }
    
    public void onClick$btnNew(){
    	// Opens the add page with no arguments.
    	navigateTo("~./va/admin/systemsettingmanagement/countryAdd.zul", null, winCountrySearch);
    }
    
    protected void search() {
        try{
        	String code = txtCountryCode.getValue().trim();
			String value = txtCountryValue.getValue().trim();
        	// Loads at most limit countries starting at offset.
        	List<Country> list = countryService.getCountriesByCodeAndValue(code, value, offset, limit);
        	paging.setTotalSize(count); //ini total data result
            paging.setPageSize(limit); //ini total data per page
            // Resets the control to page one to match the offset 0 that callers set. 45 matches at
            // 10 per page show as 5 pages.
            paging.setActivePage(0);
            paging.setDetailed(true);
            // The paging listener is added only once across repeated searches; a second one would
            // reload each page twice.
            if (!paging.isListenerAvailable("onPaging", true)) {
                paging.addEventListener("onPaging", new OnPagingEventListener());
            }
            paging.setParent(divSearchResult);
            // A fresh model replaces the old one. A null or empty result leaves the grid empty but
            // still visible.
            modelList = new ListModelList();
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
			public void render(final Row row, final Object data, final int ind) throws Exception {
			    renderDataRow(row, (Country) data);
			}

            /**
             * Renders row data
             *
             * @param row     Current row
             * @param country Country object to create GUI from
             */
            private void renderDataRow(final Row row, final Country country) {
                try {
                    // The number comes from the shared counter, not from ind. Page index 2 with
                    // limit 10 sets it to 21, so the rows read 21 to 30.
                    new Label(indexSearch++ + "").setParent(row);
                    new Label(country.getCountryCode()).setParent(row);
                    new Label(country.getCountryValue()).setParent(row);

                     Div actionDiv = new Div();

                    Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
                    editButton.setParent(actionDiv);
                    editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							final String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// The edit page reads this country from the "country" key that
								// getArgs sets.
								navigateTo("~./va/admin/systemsettingmanagement/countryEdit.zul", getArgs(country), winCountrySearch);
							}
						}
                    });

                    Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
                    deleteButton.setParent(actionDiv);
                    deleteButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

                    	@Override
						public void onEvent(Event event) throws Exception {
							final String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// Deleting takes two steps: the confirmation box calls the inner
								// listener, which deletes only on onOk; cancel changes nothing.
								Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.message.delete.country.confirm"), CommonFns.getLabel("va.common.question"), Messagebox.OK + Messagebox.CANCEL, "z-msgbox z-msgbox-question", new EventListener() {
									
									@Override
									public void onEvent(Event event) throws Exception {
										if(event.getName().equalsIgnoreCase("onOk")){
                                            countryService.deleteCountry(country.getCountryId());
                                            Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.message.delete.country"), CommonFns.getLabel("va.common.success"),Messagebox.OK,"z-msgbox z-msgbox-information");
                                            // After a delete the total has shrunk, so the list is
                                            // recounted and reloaded from page one.
                                            offset = 0;
                                            indexSearch = offset + 1;
                                            String code = txtCountryCode.getValue().trim();
                                        	String value = txtCountryValue.getValue().trim();
                                        	count = (int) countryService.getCountCountriesByCodeAndValue(code, value);
                                            search();
                                        }
									}
								});
								}

                    	}
                    });
                    
                    // Opens the province list for this country, passing the same argument map as
                    // the edit button.
                    Button addButton = new Button(CommonFns.getLabel("va.admin.systemsettingmanagement.country.label.add.province"));
                    addButton.setParent(actionDiv);
                    addButton.addEventListener(Events.ON_CLICK, new  SerializableEventListener() {

						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(final Event event) throws Exception {
							final String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo("~./va/admin/systemsettingmanagement/provinceSearch.zul", getArgs(country), winCountrySearch);
								}

                    	}
                		});
                    		actionDiv.setParent(row);
                }catch (Exception e){
                    // A failure while building a row is logged, and the row keeps whatever cells
                    // were added before it.
                    logger.error(e.getMessage(), e);
                }
            }
        };
    }

    public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(final Event event) throws Exception {
			if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // offset is limit times the zero-based page index; limit 10 on page index 2 gives
                // 20.
                offset = (limit * pageNo);

                refreshModel(offset);
            }
		}
    };
    
    void refreshModel(int offset){
    	try {
			// Only the rows and the total are refreshed here. count keeps the value from the last
			// count query, and the active page stays where the user moved it.
			indexSearch = offset + 1;
			modelList.clear();
			String code = txtCountryCode.getValue().trim();
			String value = txtCountryValue.getValue().trim();
			List<Country> list = countryService.getCountriesByCodeAndValue(code, value, offset, limit);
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
     * Only the country is passed on, under the key "country".
     */
    public Map<String, Object> getArgs(Country country) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("country", country);
        return args;
    }
}
