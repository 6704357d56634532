/*
 * Drives a city search page scoped to one province: it reads the country and province passed in,
 * shows their names, and pages through that province's cities matching a code and value filter. A
 * search first counts the matches into count, then search() loads the first page and attaches a
 * paging listener. Page changes go through OnPagingEventListener to refreshModel, which reloads
 * the rows at the new offset. The row renderer numbers rows from the shared indexSearch field and
 * adds edit and delete buttons; a confirmed delete removes the city, recounts and reloads from
 * page one. doAfterCompose must run first, since it sets the services, the province and limit.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.City;
import draritor.va.core.entity.Country;
import draritor.va.core.entity.Province;
import draritor.va.core.service.CityService;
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

public class CitySearchComposer extends CommonSearchComposer{

	private static final long serialVersionUID = 8706515355111527913L;
	private static final Logger logger = Logger.getLogger(CountrySearchComposer.class);
	
	private Window winCitySearch;
	private Paging paging;
	/**
	 * Row number the renderer gives the next rendered row. It is set to offset + 1 before each
	 * load so numbering carries on across pages.
	 */
	private int indexSearch;
    /**
     * offset is the index of the first row on the current page, limit is the page size read at
     * composition, and count is the match total from the last count query, which the paging
     * control shows.
     */
    private int offset;
    private int limit;
    private int count;
    
    private Textbox txtCityCode;
    private Textbox txtCityValue;
    
    private Label lblCountryName;
    private Label lblProvinceName;
    
    private CityService cityService;
    private Province province;
    private Country country;
	private SystemParameterService systemParameterService;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
    	cityService = (CityService) SpringUtil.getBean("cityService");
    	systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
    	// province and country come from the argument map of the page that navigated here. A null
    	// one stops composition with a NullPointerException at the label lines below.
    	province = (Province) arg.get("province");
    	country = (Country) arg.get("country");
    	lblCountryName.setValue(country.getCountryValue());
    	lblProvinceName.setValue(province.getProvinceValue());
    	modelList = new ListModelList();
    	// The renderer is set once here, so every later setModel call renders its rows through it.
    	gridSearchResult.setRowRenderer(createGridRowRenderer());
    	// Page size comes from the MAX_ROW_PER_PAGE system parameter; a non-numeric value makes
    	// parseInt throw and composition fail.
    	limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
    }
    
    public void onClick$btnSearch(){
    	// A new search always starts at the first page, so offset 0 makes the row numbers start at
    	// 1.
    	offset = 0;
    	indexSearch = offset + 1;
    	try {
			String code = txtCityCode.getValue();
			String value = txtCityValue.getValue();
			// count must be set before search(), which passes it to the paging total. The filter
			// values are passed as typed, without trimming.
			count = cityService.getCountCitiesByCodeAndValue(code, value, province);
			search();
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
    }
    
    public void onClick$btnNew() throws Exception {
    	// Passes the same arg map on, so the add page receives the current country and province.
    	navigateTo("~./va/admin/systemsettingmanagement/cityAdd.zul", arg, winCitySearch);
    }
    
    public void onClick$btnBack() throws Exception {
    	// Goes back to the province list with the same arguments.
    	navigateTo("~./va/admin/systemsettingmanagement/provinceSearch.zul", arg, winCitySearch);
    }
    
    protected void search() {
        try{
        	String code = txtCityCode.getValue();
			String value = txtCityValue.getValue();
        	// Loads at most limit cities starting at offset, not the whole result.
        	List<City> list = cityService.getCitiesByCodeAndValue(code, value, province, offset, limit);
        	paging.setTotalSize(count); //ini total data result
            paging.setPageSize(limit); //ini total data per page
            // Resets the control to page one to match the offset 0 that callers set. With
            // setTotalSize(count) and setPageSize(limit), 45 matches at 10 per page give 5 pages.
            paging.setActivePage(0);
            paging.setDetailed(true);
            // The paging listener is added only once across repeated searches; a second one would
            // reload each page twice.
            if (!paging.isListenerAvailable("onPaging", true)) {
                paging.addEventListener("onPaging", new OnPagingEventListener());
            }
            paging.setParent(divSearchResult);
            // A fresh model replaces the old one. A null or empty result leaves it empty, so the
            // grid shows no rows but is still made visible.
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
			    // The cast holds because the model is only filled with City lists from search or
			    // refreshModel.
			    renderDataRow(row, (City) data);
			}

            /**
             * Renders row data
             *
             * @param row     Current row
             * @param city City object to create GUI from
             */
            private void renderDataRow(final Row row, final City city) {
                try {
                    // The number comes from the shared counter, not from ind, so it depends on
                    // indexSearch having been reset before rows render. Page index 2 with limit 10
                    // sets it to 21, so the rows read 21 to 30.
                    new Label(indexSearch++ + "").setParent(row);
                    new Label(city.getCityCode()).setParent(row);
                    new Label(city.getCityValue()).setParent(row);

                     Div actionDiv = new Div();

                    Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
                    editButton.setParent(actionDiv);
                    editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							final String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// getArgs gives the edit page this city along with the current
								// province and country.
								navigateTo("~./va/admin/systemsettingmanagement/cityEdit.zul", getArgs(city), winCitySearch);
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
								// Deleting takes two steps: this confirmation box calls the inner
								// listener, which deletes only on onOk; cancel changes nothing.
								Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.city.message.delete.city.confirm"), CommonFns.getLabel("va.common.question"), Messagebox.OK + Messagebox.CANCEL, "z-msgbox z-msgbox-question", new EventListener() {
									
									@Override
									public void onEvent(Event event) throws Exception {
										if(event.getName().equalsIgnoreCase("onOk")){
                                            cityService.deleteCity(city.getCityId());
                                            Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.message.delete.city"), CommonFns.getLabel("va.common.success"),Messagebox.OK,"z-msgbox z-msgbox-information");
                                            // After a delete the total has shrunk, so the list is
                                            // recounted and reloaded from page one instead of
                                            // staying on the current page.
                                            offset = 0;
                                            indexSearch = offset + 1;
                                            String code = txtCityCode.getValue();
                                        	String value = txtCityValue.getValue();
                                        	count = cityService.getCountCitiesByCodeAndValue(code, value, province);
                                            search();
                                        }
									}
								});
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
			String code = txtCityCode.getValue();
			String value = txtCityValue.getValue();
			List<City> list = cityService.getCitiesByCodeAndValue(code, value, province, offset, limit);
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
     * Builds the arguments for the edit page. Putting province and country back in keeps the same
     * province and country in scope after that page.
     */
    public Map<String, Object> getArgs(City city) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("city", city);
        args.put("province", province);
        args.put("country", country);
        return args;
    }
}
