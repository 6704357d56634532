/*
 * Drives a user search screen. On compose it loads the filter dropdowns and wires them together:
 * the admin type enables the organization list, and the chosen organization fills the
 * sub-organization list. It also reads the page size. A search runs twice: an unpaged query sets
 * `count`, then a paged query fills the grid. Each rendered row gets edit and delete buttons.
 * Paging and deletes refetch through the same filter widgets, sharing `offset`, `limit`, `count`
 * and `indexSearch`. A logged-in admin whose type is not SYS_ADM and who has an organization is
 * limited to that organization, both in the dropdown and in every query.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.SubOrganization;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SubOrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.UserService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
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
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class UserSearchComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -5664151754184984364L;

	private final static Logger logger = Logger.getLogger(UserSearchComposer.class);

	private Window winUserSearch;

	private Paging paging;

	/**
	 * Running row number shown in the first grid column; reset to offset + 1 before each fetch and
	 * incremented once per rendered row, so with a limit of 10 the third page (offset 20) starts
	 * numbering at 21.
	 */
	private int indexSearch;
	/**
	 * Index of the first row of the current page, passed to searchUser; 0 for a new search or
	 * after a delete, pageNo * limit when the pager moves.
	 */
	private int offset;
	/**
	 * Page size, parsed from the MAX_ROW_PER_PAGE system parameter in doAfterCompose; a
	 * non-numeric value makes parseInt throw and compose fails.
	 */
	private int limit;

	/**
	 * Total number of matching users from an unpaged query; search() and refreshModel() only read
	 * it for the pager, so it must be set before search() runs.
	 */
	private int count;
	/**
	 * Stays null for SYS_ADM admins, so the organization dropdown is unfiltered; otherwise it
	 * takes the admin's organization name.
	 */
	private String coName;

	private Textbox txtUserName;
	private Listbox lbStatus;
	private Listbox lbAdminType;
	private Listbox lbCo;
	private Listbox lbRole;
	private Datebox dbEffDateFrom;
	private Datebox dbEffDateTo;
	private Listbox lbSubCo;

	/**
	 * Kept as fields because the admin type listener reselects these placeholders when the type
	 * changes away from CO_ADM.
	 */
	private Listitem pleaseSelectType;
	private Listitem pleaseSelectCo;
	private Listitem pleaseSelectSubCo;

	private UserService userService;
	private LookupService lookupService;
	private FunctionGroupService functionGroupService;
	private OrganizationService organizationService;
	private ActivityService activityService;

	private SystemParameterService systemParameterService;
	private SubOrganizationService subOrganizationService;

	/**
	 * Logged-in user from ContextHelper; its type and organization scope every query, and its
	 * login id is written to the activity record on delete.
	 */
	private User admin;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base composer runs first; gridSearchResult, divSearchResult, modelList and
		// navigateTo are not declared here and come from CommonSearchComposer.
		super.doAfterCompose(comp);

		// Services are looked up by bean name from the Spring context; a missing bean fails the
		// whole compose.
		userService = (UserService) SpringUtil.getBean("userService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		subOrganizationService = (SubOrganizationService) SpringUtil.getBean("subOrganizationService");

		admin = ContextHelper.getUser();

		// Set Combo Value
		List<Lookup> statuses = lookupService.getLookupByLookupGroupCode("STATUS", 0, -1);
		
		// A placeholder with a null value. Every filter read treats a null value as no filter.
		// Preselecting it means getSelectedItem is non-null on the first search.
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(lbStatus);
		pleaseSelectStatus.setSelected(true);
		
		Listitem listitem;
		for (Lookup lookup : statuses) {
			listitem = new Listitem();
			// Each item carries the whole Lookup, and the searches send its lookup code rather
			// than the displayed value.
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbStatus);
		}

		// set admin type
		pleaseSelectType = new Listitem();
		pleaseSelectType.setValue(null);
		pleaseSelectType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectType.setParent(lbAdminType);
		pleaseSelectType.setSelected(true);

		pleaseSelectCo = new Listitem();
		pleaseSelectCo.setValue(null);
		pleaseSelectCo.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCo.setParent(lbCo);
		pleaseSelectCo.setSelected(true);
		

		// lbSubCo gets real options only when an organization is chosen; this placeholder survives
		// each reload because the removal loop spares items labelled with the placeholder text.
		pleaseSelectSubCo = new Listitem();
		pleaseSelectSubCo.setValue(null);
		pleaseSelectSubCo.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectSubCo.setParent(lbSubCo);
		pleaseSelectSubCo.setSelected(true);

		// Only a CO_ADM type (compared case-insensitively) enables the organization list; the
		// placeholder or any other type disables it and resets both organization lists.
		lbAdminType.addEventListener(Events.ON_SELECT, new SerializableEventListener() {
			private static final long serialVersionUID = -9017722418532870142L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_SELECT)) {
					Lookup lookup = lbAdminType.getSelectedItem().getValue();
					if (lookup != null && lookup.getLookupCode().equalsIgnoreCase("CO_ADM")) {
						lbCo.setDisabled(false);
					} else {
						lbCo.setDisabled(true);
						// Resetting to the placeholders keeps a hidden organization or
						// sub-organization choice from still filtering searches once the type is no
						// longer CO_ADM.
						pleaseSelectCo.setSelected(true);
						pleaseSelectSubCo.setSelected(true);
						lbSubCo.setDisabled(true);
					}
				}
			}
		});

		// Both lists start disabled to match the preselected placeholder type, the same state the
		// listener's else branch produces.
		lbCo.setDisabled(true);
		lbSubCo.setDisabled(true);

		List<Lookup> userTypes = lookupService.getLookupByLookupGroupCode("USER_TYPE", 0, -1);
		for (Lookup lookup : userTypes) {
			listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbAdminType);
		}

		// The inner if is the whole body of the outer one: a non-SYS_ADM admin without an
		// organization leaves coName null and sees every organization.
		if (!admin.getType().equals("SYS_ADM"))
			if (admin.getOrganization() != null) {
				coName = admin.getOrganization().getName();
			}
		
		// Uses offset 0 and limit -1, the form this file uses for its unpaged fetches.
		List<Organization> organizations = organizationService.searchOrganizations(coName, null, null, null, null, 0,-1);

		for (Organization organization : organizations) {
			listitem = new Listitem();
			listitem.setValue(organization);
			listitem.setLabel(organization.getName());
			listitem.setParent(lbCo);
		}
		
		// Choosing a real organization reloads its sub-organizations; choosing the placeholder
		// (null value) does nothing, so the previous sub-organization list and enabled state
		// remain.
		lbCo.addEventListener(Events.ON_SELECT, new SerializableEventListener() {

			private static final long serialVersionUID = -8255625186429200505L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_SELECT)) {
					Organization org = lbCo.getSelectedItem().getValue();
					if (org != null) {
						List<SubOrganization> subOrgs = subOrganizationService.getAllSubOrganization(org.getOrganizationId());
						// With no sub-organizations the selection is cleared, so getSelectedItem
						// returns null and the searches send a null subOrg; earlier items stay in
						// the list, but it is disabled.
						if (subOrgs == null || subOrgs.size() <= 0) {
							lbSubCo.clearSelection();
							lbSubCo.setDisabled(true);
						} else {
							// More than one item means a previous organization's sub-organizations
							// are still loaded and must go before the new ones are added.
							if (lbSubCo.getItemCount() > 1){
								// iterate backwards so removals do not shift unvisited items
								for(int i = lbSubCo.getItems().size() - 1; i >= 0; i--){
									// The placeholder is recognised by its label text, not by
									// reference to pleaseSelectSubCo.
									if(!lbSubCo.getItemAtIndex(i).getLabel().equals(CommonFns.getLabel("va.common.pleaseselect"))){
										lbSubCo.removeItemAt(i);
									}

								}
							}

							for (SubOrganization subOrg : subOrgs) {
								
								Listitem subCoListitem = new Listitem();
								subCoListitem.setValue(subOrg);
								subCoListitem.setLabel(subOrg.getName());
								subCoListitem.setParent(lbSubCo);

							}
							lbSubCo.setDisabled(false);
						}
					}

				}

			}
		});

		List<FunctionGroup> functionGroups = functionGroupService.searchFunctionGroup(null, null, "2", 0, -1);

		Listitem pleaseSelectRole = new Listitem();
		pleaseSelectRole.setValue(null);
		pleaseSelectRole.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectRole.setParent(lbRole);
		pleaseSelectRole.setSelected(true);

		for (FunctionGroup functionGroup : functionGroups) {
			listitem = new Listitem();
			listitem.setValue(functionGroup);
			listitem.setLabel(functionGroup.getName());
			listitem.setParent(lbRole);
		}

		// The renderer is set once here and reused by every later setModel call.
		modelList = new ListModelList<User>();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}

	/**
	 * Starts a fresh search: back to page one, counts all matches with the current filters, then
	 * lets search() fetch and show the first page.
	 */
	public void onClick$btnSearch() {

		try {

			offset = 0;
			indexSearch = offset + 1;
			
			String userName = txtUserName.getValue();
			String status = null;
			if (lbStatus.getSelectedItem().getValue() != null) {
				status = ((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode();
			}
			String type = null;
			if (lbAdminType.getSelectedItem().getValue() != null) {
				type = ((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode();
			}
			Organization organization = lbCo.getSelectedItem().getValue();
			// lbSubCo can have no selection after clearSelection, hence the null check that the
			// other lists do not need.
			SubOrganization subOrg = (lbSubCo.getSelectedItem() == null ? null : (SubOrganization) lbSubCo.getSelectedItem().getValue());
			FunctionGroup functionGroup = lbRole.getSelectedItem().getValue();
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			// The end date covers its whole day, whether or not a start date is given, as in
			// search(), refreshModel() and the recount after a delete.
			if(effDateFrom == null)
				effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			
			// For a non-SYS_ADM admin with an organization, the organization filter is replaced by
			// the admin's own, whatever the dropdown shows.
			if(!admin.getType().equals("SYS_ADM"))
				if(admin.getOrganization() != null) {
					organization = admin.getOrganization();
				}

			// Only the size of this unpaged result is kept; search() reads it for the pager total.
			count = userService.searchUser(userName, status, type, organization, subOrg, functionGroup, effDateFrom, effDateTo, null, 0, -1).size();

			search();
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}

	}

	public void onClick$btnNew() {
		navigateTo("~./va/admin/systemsettingmanagement/userAdd.zul", null, winUserSearch);
	}

	/**
	 * Fetches the page at `offset` and resets the pager to page 0, so callers must set offset to 0
	 * and count beforehand, as both the search button and the delete handler do.
	 */
	protected void search() {
		try {

			String userName = txtUserName.getValue();
			String status = null;
			if (lbStatus.getSelectedItem().getValue() != null) {
				status = ((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode();
			}
			String type = null;
			if (lbAdminType.getSelectedItem().getValue() != null) {
				type = ((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode();
			}
			Organization organization = lbCo.getSelectedItem().getValue();
			SubOrganization subOrg = (lbSubCo.getSelectedItem() == null ? null : (SubOrganization) lbSubCo.getSelectedItem().getValue());
			FunctionGroup functionGroup = lbRole.getSelectedItem().getValue();
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			if(effDateFrom == null)
				effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			
			if(!admin.getType().equals("SYS_ADM"))
				if(admin.getOrganization()!= null) {
					organization = admin.getOrganization();
				}

			List<User> list = userService.searchUser(userName, status, type, organization, subOrg, functionGroup, effDateFrom, effDateTo, null, offset, limit);

			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// The listener is added only once; without this check, every search would add another
			// listener and a single page change would refetch the page several times.
			if (!paging.isListenerAvailable(ZulEvents.ON_PAGING, true)) {
				paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
			}
			// The pager is attached into the result div, which becomes visible only after a
			// successful search.
			paging.setParent(divSearchResult);

			modelList = new ListModelList<User>();

			if (list != null && list.size() > 0)
				modelList.addAll(list);

			// Setting the model makes the grid render its rows, and each rendered row advances
			// indexSearch.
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

			public void render(final Row row, final Object data, int ind) throws Exception {

				renderDataRow(row, (User) data);

			}

			private void renderDataRow(final Row row, final User user) {
				try {
					// Row numbers assume each row renders once, in order, after indexSearch was
					// reset; rendering again without a reset keeps counting upward.
					new Label(indexSearch++ + "").setParent(row);

					new Label(user.getLoginId()).setParent(row);
					// The password column always shows a fixed mask, never user data.
					new Label("********").setParent(row);
					// A user without a function group throws here; the catch below logs it and
					// leaves the row with only the cells added so far.
					new Label(user.getFunctionGroup().getName()).setParent(row);
					
					new Label(user.getDescription()).setParent(row);
					
					// For an unknown type, two dashes fill the type and organization cells so the
					// column count stays the same. For a known type, the organization name is
					// shown only for CO_ADM users with an organization.
					Lookup typeResults = lookupService.getLookupByGroupdCodeAndCode("USER_TYPE", user.getType());
					if (typeResults != null) {
						new Label(typeResults.getLookupValue()).setParent(row);
						if (user.getOrganization() != null && typeResults.getLookupCode().equalsIgnoreCase("CO_ADM"))
							new Label(user.getOrganization().getName()).setParent(row);
						else {
							new Label("-").setParent(row);
						}
					} else {
						new Label("-").setParent(row);
						new Label("-").setParent(row);
					}
					new Label((user.getSubOrg() != null ? user.getSubOrg().getName() : "-")).setParent(row);

					// Only the first matching status lookup is displayed; no match shows a dash.
					List<Lookup> statusresults = lookupService.getLookupByLookupGroupCodeAndLookupCode("STATUS", user.getStatus(), 0, -1);
					
					if (statusresults.size() > 0) {
						new Label(statusresults.get(0).getLookupValue()).setParent(row);
					} else {
						new Label("-").setParent(row);
					}

					new Label(FormatterUtil.dateFormat(user.getEffectiveDateFrom())).setParent(row);
					new Label(FormatterUtil.dateFormat(user.getEffectiveDateTo())).setParent(row);

					Div actionDiv = new Div();
					Button editButton = new Button(CommonFns.getLabel("va.common.edit"));
					editButton.setParent(actionDiv);

					// The listener captures this row's user, so each edit button opens the edit
					// page with its own user.
					editButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo("~./va/admin/systemsettingmanagement/userEdit.zul", getArgs(user), winUserSearch);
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
								// The user is deleted only when the confirmation answers with
								// onOk; Cancel closes the box with no change.
								Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.user.message.delete.user.confirm"), CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {

									@Override
									public void onEvent(Event event) throws Exception {
										if (event.getName().equalsIgnoreCase("onOk")) {

											// The activity record names the user's organization as
											// "CO :" plus its name and code, or SYSTEM_ADMIN when
											// the user has none.
											userService.deleteUser(user.getUserId());

											activityService.createActivity(admin.getLoginId(), (user.getOrganization() != null ? "CO :" + user.getOrganization().getName() + " " + user.getOrganization().getOrganizationCode() : "SYSTEM_ADMIN"),
													"USER MANAGEMENT", "Admin user " + admin.getLoginId() + " remove user " + user.getLoginId(), "APPROVE", "SETTLED", "");

											Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.user.message.delete.user"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
											
											// After a delete the grid returns to page one, and
											// count is recomputed so the pager total reflects the
											// removed user.
											offset = 0;
											indexSearch = offset + 1;
											
											String userName = txtUserName.getValue();
											String status = null;
											if (lbStatus.getSelectedItem().getValue() != null) {
												status = ((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode();
											}
											String type = null;
											if (lbAdminType.getSelectedItem().getValue() != null) {
												type = ((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode();
											}
											Organization organization = lbCo.getSelectedItem().getValue();
											SubOrganization subOrg = (lbSubCo.getSelectedItem() == null ? null : (SubOrganization) lbSubCo.getSelectedItem().getValue());
											FunctionGroup functionGroup = lbRole.getSelectedItem().getValue();
											Date effDateFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
											Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
											
											if(!admin.getType().equals("SYS_ADM"))
												if(admin.getOrganization()!= null) {
													organization = admin.getOrganization();
												}

											count = userService.searchUser(userName, status, type, organization, subOrg, functionGroup, effDateFrom, effDateTo, null, 0, -1).size();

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
	 * Inner class, so it updates the composer's own offset before refetching.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;
		
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pagingEvent = (PagingEvent) event;
				int pageNo = pagingEvent.getActivePage();

				// For example, moving to the third page (pageNo 2) with limit 10 gives offset 20.
				offset = pageNo * limit;

				refreshModel(offset);
			}
		}

	}

	/**
	 * Refetches one page by reading the filter widgets again, not the values of the last search:
	 * filters changed without pressing Search affect the page, while count still comes from the
	 * last search.
	 */
	void refreshModel(int offset) {
		try {
			indexSearch = offset + 1;
			
			modelList.clear();
			
			String userName = txtUserName.getValue();
			String status = null;
			if (lbStatus.getSelectedItem().getValue() != null) {
				status = ((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode();
			}
			String type = null;
			if (lbAdminType.getSelectedItem().getValue() != null) {
				type = ((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode();
			}
			Organization organization = lbCo.getSelectedItem().getValue();
			SubOrganization subOrg = (lbSubCo.getSelectedItem() == null ? null : (SubOrganization) lbSubCo.getSelectedItem().getValue());
			FunctionGroup functionGroup = lbRole.getSelectedItem().getValue();
			Date effDateFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());

			if(!admin.getType().equals("SYS_ADM"))
				if(admin.getOrganization()!= null) {
					organization = admin.getOrganization();
				}
			
			List<User> list = userService.searchUser(userName, status, type, organization, subOrg, functionGroup, effDateFrom, effDateTo, null, offset, limit);

			// Only the total is refreshed; the active page stays where the user moved it.
			paging.setTotalSize(count);

			modelList = new ListModelList<User>();

			if (list != null && list.size() > 0)
				modelList.addAll(list);

			gridSearchResult.setModel(modelList);
			
		} catch (BusinessException e) {
			// Unlike search(), a failure here is only logged and no message is shown.
			logger.error(e);
		}
	}
	
	/**
	 * Wraps the user in a map under the key "user", passed by the edit button to navigateTo as the
	 * edit page's arguments.
	 */
	public Map<String, Object> getArgs(final User user) throws Exception {
		final Map<String, Object> args = new HashMap<String,  Object>();
		args.put("user", user);
		return args;
	}
	
}
