/*
 * Drives a paged search of promo banners by title. The search button counts all matches, search()
 * shows the first page and sets up the pager, and page changes go through OnPagingEventListener to
 * refreshModel(). Paging happens in memory: every load fetches the whole match list and keeps only
 * the slice from offset to offset + limit. offset, limit, count and indexSearch are shared by
 * these paths and by the row renderer, and limit is read in doAfterCompose before any search. Each
 * row has a button that opens the banner image in a modal window.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.PromoBanner;
import draritor.va.core.service.PromoBannerService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.image.AImage;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class PromoBannerSearchComposer extends CommonSearchComposer {
	private static final long serialVersionUID = 1699925541785675858L;
	private static final Logger logger = Logger.getLogger(PromoBannerSearchComposer.class);
	
	private Window winPromoBannerSearch;
	private Paging paging;
	/**
	 * Running row number for the first grid column; it starts at offset + 1 for each page load and
	 * goes up by one for each rendered row.
	 */
	private int indexSearch;
	/**
	 * Zero-based index of the first banner on the current page.
	 */
	private int offset;
	private int limit;
	/**
	 * Total number of title matches from the last search, used as the pager's total across page
	 * changes.
	 */
	private int count;
	private Textbox txtBannerName;
	
	private PromoBannerService promoBannerService;
	private SystemParameterService systemParameterService;
	

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		promoBannerService = (PromoBannerService) SpringUtil.getBean("promoBannerService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		modelList = new ListModelList<Object>();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Page size from the MAX_ROW_PER_PAGE system parameter; parsing throws if the value is not
		// a whole number.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}
	
	/**
	 * banner search button
	 */
	public void onClick$btnSearch() throws BusinessException{
		
			offset = 0;
			indexSearch = offset + 1;
			
			String title = txtBannerName.getValue();
			// The total is the size of the full match list; search() then fetches that list again
			// to cut out a page.
			count = promoBannerService.searchByTitle(title).size();
			System.out.println(count);
			search();
	}
	
	public void onClick$btnAdd(){
		navigateTo("~./va/admin/systemsettingmanagement/promoAndNewsAdd.zul", null, winPromoBannerSearch);
	}
	
	/**
	 * Loads the page of banners whose title matches, from offset on, into the grid model and shows
	 * the result area.
	 */
	protected void search() {
		String title = txtBannerName.getValue();
		List<PromoBanner> list = promoBannerService.searchByTitle(title);
		// Both bounds are clamped to the list size, so a short last page or an offset past the end
		// never throws. For example, with 25 matches and limit 10, offset 20 keeps items 20 to 24,
		// and offset 30 gives an empty list.
		list = list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
		
		paging.setTotalSize(count);
		paging.setPageSize(limit);
		// A new search resets the pager to its first page, matching offset 0 set by the search
		// button.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The listener is attached only once, so repeated searches do not make one page change
		// reload several times.
		if (!paging.isListenerAvailable("onPaging", true)) {
			paging.addEventListener("onPaging", new OnPagingEventListener());
		}
		paging.setParent(divSearchResult);
		
		modelList = new ListModelList<Object>();
		
		if (list != null && list.size() > 0) {
			modelList.addAll(list);
		}
		
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);		
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (PromoBanner)data);
			}

			// Adds cells in this order: running number, title, a fixed "---" cell, category,
			// formatted creation date, ACTIVE or INACTIVE from the status flag, then a button to
			// view the image.
			private void renderDataRow(Row row, PromoBanner data) throws IOException {
				new Label(indexSearch++ + "").setParent(row);	
				new Label(data.getTitle()).setParent(row);
				new Label ("---").setParent(row);
				
				
				
				new Label(data.getCategory()).setParent(row);
					
			
				
				new Label(FormatterUtil.dateFormat(data.getCreatedDate())).setParent(row);
				
				new Label(data.getStatus()? "ACTIVE" : "INACTIVE").setParent(row);
				
				/* ini method untuk AMBIL PHOTO  */
					
				AImage bannerPic = data.getPhotoBanner() == null ? null : new AImage("bannerPic.jpg", data.getPhotoBanner());
				// The image is built from the stored bytes when the row is rendered; with no
				// stored photo it is null, and the modal opens with no image content.
				Button btnBanner = new Button("View Banner");
				
				btnBanner.addEventListener(Events.ON_CLICK, event -> {
					//Path folder file modalpicture.zul
					final String template = "~./va/membermanagement/modalPicture.zul";
					// Builds the modal window from the picture template, places the image inside
					// an Hbox in it, then shows it modally.
					Window imgWin = new Window();
					imgWin = (Window) Executions.createComponents(template, null, null);
					Hbox hboxImg = new Hbox();
					Image imgKtpModal = new Image();
					imgKtpModal.setContent(bannerPic);
					imgKtpModal.setParent(hboxImg);
					hboxImg.setParent(imgWin);
					imgWin.doModal();

				});
				btnBanner.setParent(row);
			}
 
		};
	}

	/**
	 * Turns a pager click into an offset, the zero-based active page times limit, then reloads
	 * that page; for example, page index 3 with limit 10 gives offset 30.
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
	 * Reloads one page for the current title without changing count, the page size or the active
	 * page, so the pager stays on the page the user picked; row numbers restart at offset + 1.
	 */
	void refreshModel(int offset) {		
		indexSearch = offset + 1;
		modelList.clear();	
		String title = txtBannerName.getValue();
		List<PromoBanner> list = promoBannerService.searchByTitle(title);		
		// The same clamped slice as in search(), so a page past the end of a shrunken list shows
		// no rows instead of throwing.
		list = list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
		paging.setTotalSize(count);
		modelList = new ListModelList<Object>();
		
		if (list != null && list.size() > 0) {
			modelList.addAll(list);
		}
		
		gridSearchResult.setModel(modelList);		
	}
	

	
}
