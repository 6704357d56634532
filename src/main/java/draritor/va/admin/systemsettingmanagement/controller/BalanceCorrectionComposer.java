/*
 * Lists the members of the signed-in user's organization that match the entered VA number, one
 * page at a time, and opens a correction popup for a chosen member. The search button first counts
 * all matches to size the paging bar, then search loads the first page. Later page changes go
 * through the paging listener to refreshModel, which loads the page at offset with the same
 * filter. The fields offset, limit, count and indexSearch are shared by these steps and by the row
 * renderer, which numbers rows from indexSearch.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.bean.ReportCoAccountEntityBalance;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class BalanceCorrectionComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -4157530019592186258L;

	private static final Logger logger = Logger
			.getLogger(BalanceCorrectionComposer.class);

	private Window winBalanceCorrection;

	private Textbox txVaNumber;

	private User user;

	private Label errCommonError;

	private Grid gridMainForm;

	private Listbox lbSelectCO;

	private Listbox lbSelectAccType;

	private Row rowSelectCO;

	private Paging paging;

	/**
	 * Running row number for the first grid column; set to offset + 1 before each load and
	 * advanced by one for every rendered row.
	 */
	private int indexSearch;

	/**
	 * Zero-based row offset of the page shown; reset to 0 on a new search and set to page number
	 * times limit on paging.
	 */
	private int offset;

	private int limit;

	/**
	 * Total match count from the last search; paging reuses it and does not recount.
	 */
	private int count;

	private boolean isUserSuperAdmin;

	private OrganizationMemberService orgMemberService;

	private SystemParameterService systemParameterService;

	private OrganizationService organizationService;

	private Organization coUser;
	
	private String accountType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		try {
			user = ContextHelper.getUser();

			orgMemberService = (OrganizationMemberService) SpringUtil
					.getBean("organizationMemberService");

			systemParameterService = (SystemParameterService) SpringUtil
					.getBean("systemParameterService");

			organizationService = (OrganizationService) SpringUtil
					.getBean("organizationService");

			modelList = new ListModelList();
			gridSearchResult.setRowRenderer(createGridRowRenderer());
			// The page size is a system parameter parsed as an int, so a missing parameter or a
			// non-numeric value lands in the catch below like any other setup failure.
			this.limit = Integer
					.parseInt(systemParameterService
							.getSystemParameterByCode("MAX_ROW_PER_PAGE")
							.getSystemParameterValue());

		} catch (Exception e) {

			// Any setup failure hides the main form and shows the not-admin message in its place.
			errCommonError.setVisible(true);
			gridMainForm.setVisible(false);
			Clients.scrollIntoView(errCommonError);
			errCommonError
					.setValue(CommonFns.getLabel("va.co.business.error.not.admin"));

		}
	}

	public void onClick$btnSearch() {

		try {
			// A new search starts on the first page, so row numbering begins at 1.
			this.offset = 0;
			indexSearch = offset + 1;
			this.coUser = user.getOrganization();
			// The total is the size of the list returned for offset 0 and limit -1 with the same
			// filter as the page query, and it sizes the paging bar.
			count = orgMemberService.findOrganizationMember(null,txVaNumber.getValue(),"",coUser,
					 null, null, 0, -1).size();
			search();
		} catch (BusinessException e) {
		
			e.printStackTrace();
		}

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925046L;

			@SuppressWarnings("deprecation")
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (OrganizationMember) data);
			}

			@SuppressWarnings("deprecation")
			private void renderDataRow(Row row, OrganizationMember orgMember) {
				try {
					// Columns are filled in order: running number, member name, login id, balance,
					// then the action button; the number uses the shared counter and then advances
					// it.
					new Label(indexSearch++ + "").setParent(row);
					new Label(orgMember.getMember().getName()).setParent(row);
					
					new Label(orgMember.getMember().getLoginId())
							.setParent(row);
					
					// A balance that cannot be formatted, for example a null one, is shown as 0.00
					// rather than aborting the row.
					try {
						new Label(FormatterUtil.bigDecimalFormat(orgMember
								.getBalanceSummary())).setParent(row);
					} catch (Exception e) {
						new Label("0.00").setParent(row);
					}

					Div actionDiv = new Div();
					Button detailButton = new Button(
							CommonFns
									.getLabel("va.admin.systemsettingmanagement.correction"));
					detailButton.setParent(actionDiv);

					detailButton.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = 4354792252688672231L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										Map<String, Object> args = new HashMap<String, Object>();

										// The member is loaded again by login id and organization
										// code rather than passing the rendered object, and is put
										// under the key orgMember, which the popup's composer
										// reads.
										args.put(
												"orgMember",
												orgMemberService
														.findOrganizationMemberByLoginIdAndIssuer(
																orgMember
																		.getMember()
																		.getLoginId(),
																orgMember
																		.getOrganization()
																		.getOrganizationCode()));
										// The popup is created as a child of winBalanceCorrection
										// and shown modal; its border, size handle and width are
										// set after it opens.
										Window window = (Window) Executions
												.createComponents(
														"~./va/admin/systemsettingmanagement/balanceCorrectionEdit.zul",
														winBalanceCorrection,
														args);
										window.doPopup();
										window.doModal();

										window.setBorder("normal");
										window.setSizable(true);
										window.setWidth("500px");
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

	public Map<String, Object> getArgs(ReportCoAccountEntityBalance data)
			throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("accountEntityBalance", data);
		return args;
	}

	@SuppressWarnings("unchecked")
	protected void search() {

		try {

			this.coUser = user.getOrganization();
			List<OrganizationMember> list = new ArrayList<OrganizationMember>();
			// Loads only the current page, limit rows from offset, filtered by the entered VA
			// number and the user's organization.
			list = orgMemberService.findOrganizationMember(null,txVaNumber.getValue(),"",coUser,null, null, offset, limit);
			
			
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// The bar goes back to its first page here, matching offset 0 set by the search
			// button.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// The listener is added only when none is present, so repeated searches do not stack
			// listeners that each reload the page.
			if (!paging.isListenerAvailable("onPaging", true)) {
				paging.addEventListener("onPaging", new OnPagingEventListener());
			}
			paging.setParent(divSearchResult);

			// assign the search result to model list for rendering reason
			modelList = new ListModelList();
			if (list != null && list.size() > 0)
				modelList.addAll(list);

			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

	}

	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Turns the zero-based page number into a row offset; with limit 10, page 2 gives
				// offset 20 and rows numbered from 21.
				offset = pageNo * limit;
				refreshModel(offset);
			}

		}
	}

	/**
	 * Reloads the grid for the given offset with the text now in the VA number box and keeps the
	 * total from the last search; the paging listener sets the offset field before calling, so
	 * both hold the same value.
	 */
	void refreshModel(int offset) {
		try {
			this.coUser = user.getOrganization();

			System.out.println(" refreshing model ");
			indexSearch = offset + 1;
			modelList.clear();
			String vaNumber = txVaNumber.getText();

			List<OrganizationMember> list = new ArrayList<OrganizationMember>();
			list = orgMemberService.findOrganizationMember(null, vaNumber, "", coUser, null, null, offset, limit);

			paging.setTotalSize(count);
			modelList = new ListModelList();

			if (list != null && list.size() > 0) {
				System.out.println(" inserting account entity size "
						+ list.size());
				modelList.addAll(list);
			}

			gridSearchResult.setModel(modelList);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

}
