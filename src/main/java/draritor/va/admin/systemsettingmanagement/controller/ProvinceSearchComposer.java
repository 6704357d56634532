/*
 * Lists one country's provinces a page at a time, filtered by the code and value textboxes, and
 * offers edit, delete and add-city actions for each row. The country comes from the argument map,
 * and the page size comes from the MAX_ROW_PER_PAGE system parameter. Search runs the count query
 * first and then search(), which loads the first page and wires up the paging control. Page
 * changes go through OnPagingEventListener to refreshModel, which reloads the rows at the new
 * offset. The renderer, the paging listener and the delete callback share the offset, limit, count
 * and indexSearch fields.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Country;
import draritor.va.core.entity.Province;
import draritor.va.core.service.ProvinceService;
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

/**
 * <p>Page Controller for province search page</p>
 */
public class ProvinceSearchComposer extends CommonSearchComposer{
	
	private static final long serialVersionUID = 7734849845175628688L;

	private static final Logger logger = Logger.getLogger(CountrySearchComposer.class);	
	private Window winProvinceSearch;
	private Paging paging;
	/**
	 * Holds the 1-based number for the next row's first column. It is reset to offset + 1 before
	 * each load and incremented once per rendered row.
	 */
	private int indexSearch;
	/**
	 * Holds the index of the first result row of the page being shown. It is 0 after each search
	 * or delete and pageNo * limit after a page change.
	 */
	private int offset;
	private int limit;
	/**
	 * Holds the total match count from the last count query. search() and refreshModel reuse it
	 * without recounting, so it changes only on Search or after a delete.
	 */
	private int count;
	private Textbox txtProvinceCode;
	private Textbox txtProvinceValue;
	
	private Label lblCountryName;
	
	private Country country;
	
	private ProvinceService provinceService;
	private SystemParameterService systemParameterService;
	
	
	/**
	 * Initialize value
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		provinceService = (ProvinceService) SpringUtil.getBean("provinceService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		country = (Country) arg.get("country");
		// The argument map must hold a "country" entry; if it is missing, this line throws a
		// NullPointerException.
		lblCountryName.setValue(country.getCountryValue());
		
		modelList = new ListModelList<Object>();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// The parameter value must be an integer string; otherwise parseInt throws
		// NumberFormatException, which is not caught here.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}
	
	/**
	 * search province menu
	 */
	public void onClick$btnSearch() {
		offset = 0;
		indexSearch = offset + 1;

		try {
			String code = txtProvinceCode.getValue();
			String value = txtProvinceValue.getValue();
			// The count is fetched before search() because search() uses it as the paging total.
			count = provinceService.getCountProvincesByCodeAndValue(code, value, country);
			
			search();
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}

	}
	
	
	/**
	 * Navigate to Create new page 
	 */
	public void onClick$btnNew() throws Exception {		
		navigateTo("~./va/admin/systemsettingmanagement/provinceAdd.zul", arg, winProvinceSearch);
	}
	
	/**
	 * Back to country page
	 */
	public void onClick$btnBack() {
		navigateTo("~./va/admin/systemsettingmanagement/countrySearch.zul", arg, winProvinceSearch);		
	}
	
	/**
	 * search province
	 */
	protected void search(){
		try {
			String code = txtProvinceCode.getValue();
			String value = txtProvinceValue.getValue();
			List<Province> list = provinceService.getProvincesByCodeAndValue(code, value, country, offset, limit);
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// Going back to page 0 matches the offset of 0 that every caller of search() sets
			// first.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// search() runs on every Search click and after each delete. Without this check, each
			// run would add another listener, and one page change would reload the grid several
			// times.
			if (!paging.isListenerAvailable("onPaging", true)) {
				paging.addEventListener("onPaging", new OnPagingEventListener());
			}
			paging.setParent(divSearchResult);

			// The model is replaced rather than cleared, and it is set on the grid again below, so
			// the grid re-renders from the new list.
			modelList = new ListModelList<Object>();
			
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
	 * Create grid row renderer
	 * @return defined SerializableRowRenderer for rendering data row
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Province)data);
			}
			
			private void renderDataRow(Row row, final Province province){
				try {
					// Rows are numbered in the order they render. For example, with a limit of 10
					// on page index 2, offset is 20 and the rows show 21 to 30.
					new Label(indexSearch++ + "").setParent(row);
					new Label(province.getProvinceCode()).setParent(row);					
					new Label(province.getProvinceValue()).setParent(row);
					
					// add edit button
					final Div actionDiv = new Div();				
																
					final Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);
					editButton.addEventListener(org.zkoss.zk.ui.event.Events.ON_CLICK, new SerializableEventListener(){
						
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(org.zkoss.zk.ui.event.Events.ON_CLICK)) {
								// The edit page receives the province and the country. It hands
								// that map back on return, so this page can read "country" again.
								navigateTo("~./va/admin/systemsettingmanagement/provinceEdit.zul", getArgs(province), winProvinceSearch);
							}
						}
					});				
					
					// add delete button
					final Button deleteButton = new Button(CommonFns.getLabel("va.common.delete"));
					deleteButton.setParent(actionDiv);					
					deleteButton.addEventListener(org.zkoss.zk.ui.event.Events.ON_CLICK, new SerializableEventListener(){
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(org.zkoss.zk.ui.event.Events.ON_CLICK)) {
								
								// The deletion runs only in the message box callback, after the
								// user answers.
								Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.message.delete.country.confirm"), CommonFns.getLabel("va.common.question"), Messagebox.OK 
										| Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
									
									@Override
									public void onEvent(Event event) throws Exception {
										// Only the OK answer deletes; Cancel or closing the box
										// does nothing.
										if (event.getName().equalsIgnoreCase("onOk")) {						
											
											provinceService.deleteProvince(province.getProvinceId());
											
											Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.message.delete.country"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);											
											// After a delete the total changes, so the count is
											// fetched again and the view goes back to the first
											// page.
											offset = 0;
											indexSearch = offset + 1;				
											
											String code = txtProvinceCode.getValue();
											String value = txtProvinceValue.getValue();
											
											count = provinceService.getCountProvincesByCodeAndValue(code, value, country);
											
											search();
										}
									}
								});
							}
						}
					});					
					
					// add city button
					final Button addButton = new Button(CommonFns.getLabel("va.admin.systemsettingmanagement.province.label.add.city"));
					addButton.setParent(actionDiv);
					addButton.addEventListener(org.zkoss.zk.ui.event.Events.ON_CLICK, new SerializableEventListener(){
						
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(org.zkoss.zk.ui.event.Events.ON_CLICK)) {
								// The city page receives the same province and country map as the
								// edit page.
								navigateTo("~./va/admin/systemsettingmanagement/citySearch.zul", getArgs(province), winProvinceSearch);
							}
						}
					});
					
					actionDiv.setParent(row);
				} catch (Exception e) {
					// Any failure while building a row is only logged, so that row may be left
					// with only some of its columns.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Page indexes start at 0. For example, page index 3 with a limit of 25 gives
				// offset 75.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	/**
	 * refresh model 
	 * @param offset
	 */
	void refreshModel(int offset) {
		try {
			// The numbering restarts at the first row of the requested page, not at 1.
			indexSearch = offset + 1;
			modelList.clear();			

			String code = txtProvinceCode.getValue();
			String value = txtProvinceValue.getValue();

			List<Province> list = provinceService.getProvincesByCodeAndValue(code, value, country, offset, limit);
			
			// The total is set from the stored count; no count query runs on a page change.
			paging.setTotalSize(count);
			
			modelList = new ListModelList<Object>();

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
	 * Builds the argument map for the edit and city pages: the row's province plus the country
	 * this page was opened with.
	 */
	public Map<String, Object> getArgs(Province province) throws Exception {		
		Map<String, Object> args = new HashMap<String, Object>();		
		args.put("province", province);
		args.put("country", country);
		return args;
	}
}
