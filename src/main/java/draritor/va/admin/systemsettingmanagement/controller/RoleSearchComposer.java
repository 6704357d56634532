/*
 * Lists function groups page by page, filtered by role name and ordered by a chosen sort key, and
 * gives each row edit, delete and function-assignment buttons. doAfterCompose fills the sort
 * listbox, installs the row renderer and reads the page size. Search and delete recount the
 * matching groups and call search(), which loads the first page and sets up the paging control;
 * page changes go through OnPagingEventListener to refreshModel, which loads the new offset using
 * the count kept from the last search. The fields offset, limit, count and indexSearch carry this
 * paging state between those calls.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionGroupService;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * The Class RoleSearchComposer
 */
public class RoleSearchComposer extends CommonSearchComposer {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -5664151754184984364L;

    /** Logger */
    private final static Logger logger = Logger.getLogger(RoleSearchComposer.class);

    /** Tag window */
    private Window winRoleSearch;
    /** Tag paging */
    private Paging paging;

    /** The Index Search */
    private int indexSearch;

    /** The offset, limit and count Search */
    private int offset, limit, count;

    /** Tag textbox */
    private Textbox txtRoleName;

    /** Tag listbox */
    private Listbox lbSortBy;

    /** FunctionGroup service */
    private FunctionGroupService functionGroupService;

    /** System Parameter service */
    private SystemParameterService systemParameterService;

    /** Activity service */
    private ActivityService activityService;

    /** Logged in user */
    private User admin;

    /**
     * Services are looked up by bean name from the Spring context after super.doAfterCompose.
     * Nothing is searched here; the result area is filled only when Search is clicked.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        System.out.println("---masuk search---");
        admin = ContextHelper.getUser();
        functionGroupService = (FunctionGroupService) SpringUtil
                .getBean("functionGroupService");

        systemParameterService = (SystemParameterService) SpringUtil
                .getBean("systemParameterService");

        activityService = (ActivityService) SpringUtil.getBean("activityService");

        // Start - Add items to SortBy ListBox
        Listitem pleaseSelectSortBy = new Listitem();
        pleaseSelectSortBy.setValue(null);
        pleaseSelectSortBy.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
        pleaseSelectSortBy.setParent(lbSortBy);
        pleaseSelectSortBy.setSelected(true);

        // Sort keys reach the service as the strings "1" for role code and "2" for role name;
        // these two labels are fixed text rather than label keys.
        Listitem listitem1 = new Listitem();
        listitem1.setValue("1");
        listitem1.setLabel("Role Code");
        listitem1.setParent(lbSortBy);

        Listitem listitem2 = new Listitem();
        listitem2.setValue("2");
        listitem2.setLabel("Role Name");
        listitem2.setParent(lbSortBy);
        // End - Add items to SortBy ListBox

        modelList = new ListModelList();
        // The renderer is installed once here, while search() and refreshModel() replace the model
        // on every load.
        gridSearchResult.setRowRenderer(createGridRowRenderer());

        // limit is the page size for every query and for the paging control. Integer.parseInt
        // throws NumberFormatException when the stored value is not a whole number, and that
        // exception then leaves doAfterCompose.
        limit = Integer.parseInt(systemParameterService.getSystemParameterByCode(
                "MAX_ROW_PER_PAGE").getSystemParameterValue());

    }

    /**
     * This method is to handle onClick event of button <b>Search</b> Will
     * populate all roles based on search criteria
     */

    public void onClick$btnSearch() {

        try {

            // A new search starts at the first row: offset 0 and row numbering from 1.
            offset = 0;

            indexSearch = offset + 1;

            String functionGroupName = txtRoleName.getValue();

            String sortBy = lbSortBy.getSelectedItem().getValue();

            // The total is counted with the same name and sort key as the page query and kept in
            // count, because search() and refreshModel() both write it into the paging control
            // without counting again. Only BusinessException is caught here; other exceptions
            // leave the handler.
            count = functionGroupService.getCountFunctionGroup(null, functionGroupName,
                    sortBy);

            search();
        }

        catch (BusinessException e) {
            logger.error(e);
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
    }

    /**
     * This method is to handle onClick event of button <b>New</b> This method
     * will redirect to RoleAdd page
     */
    public void onClick$btnNew() {

        navigateTo("~./va/admin/systemsettingmanagement/roleAdd.zul", null,
                winRoleSearch);

    }

    /**
     * This method is to search functionGroup
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void search() {

        try {
            String functionGroupName = txtRoleName.getValue();

            String sortBy = lbSortBy.getSelectedItem().getValue();

            // The first argument is passed as null, as in both count calls, and offset and limit
            // are handed on as they stand.
            List<FunctionGroup> list = functionGroupService.searchFunctionGroup(null,
                    functionGroupName, sortBy, offset, limit);

            paging.setTotalSize(count);
            paging.setPageSize(limit);

            // The paging control returns to its first page, matching the offset 0 that both
            // callers set before calling search().
            paging.setActivePage(0);

            paging.setDetailed(true);
            // The listener is added only when none is registered, since search() runs on every
            // Search click and after each delete; without this check each run would add another
            // listener and one page change would reload the grid once per listener.
            if (!paging.isListenerAvailable("onPaging", true)) {
                paging.addEventListener("onPaging", new OnPagingEventListener());
            }
            paging.setParent(divSearchResult);

            // A fresh ListModelList is built each time; a null or empty result gives an empty
            // model, and the result div is still made visible.
            modelList = new ListModelList();
            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }
            gridSearchResult.setModel(modelList);

            divSearchResult.setVisible(true);
        }
        catch (BusinessException e) {
            logger.error(e);
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
    }

    /**
     * Create the grid row renderer which define how the data will be rendered in
     * the grid
     * 
     * @return the serializable row renderer
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        // Each rendered row gets a running number, the code, the name and a div of three buttons
        // whose handlers capture that row's FunctionGroup.
        return new SerializableRowRenderer() {

            /** The Constant serialVersionUID. */
            private static final long serialVersionUID = 112257226428925146L;

            public void render(Row row, Object data, int ind) throws Exception {
                renderDataRow(row, (FunctionGroup) data);
            }

            private void renderDataRow(final Row row, final FunctionGroup functionGroup) {
                try {
                    // indexSearch is read and then increased, so rows are numbered on from the
                    // value set by the last search or page change. Example: with limit 10 on the
                    // third page, refreshModel sets indexSearch to 21 and the rows show 21, 22 and
                    // onward in render order.
                    Label no = new Label((indexSearch++) + "");
                    no.setParent(row);

                    Label functionGroupCode = new Label(functionGroup
                            .getFunctionGroupCode());
                    functionGroupCode.setParent(row);

                    Label functionGroupName = new Label(functionGroup.getName());
                    functionGroupName.setParent(row);

                    Div actionDiv = new Div();

                    Button editButton = new Button(CommonFns
                            .getLabel("va.common.edit"));
                    editButton.setParent(actionDiv);
                    editButton.addEventListener("onClick",
                            new SerializableEventListener() {
                                private static final long serialVersionUID = 4354792252688672235L;

                                @Override
                                public void onEvent(Event event) throws Exception {

                                    String eventName = event.getName();
                                    if (eventName.equals("onClick")) {

                                        // The row's group goes to the edit page in the args map
                                        // under "functionGroup", the key RoleEditComposer reads.
                                        navigateTo(
                                                "~./va/admin/systemsettingmanagement/roleEdit.zul",
                                                getArgs(functionGroup), winRoleSearch);
                                    }
                                }
                            });

                    Button deleteButton = new Button(CommonFns
                            .getLabel("va.common.delete"));
                    deleteButton.setParent(actionDiv);
                    deleteButton.addEventListener("onClick",
                            new SerializableEventListener() {
                                private static final long serialVersionUID = 4354792252688672235L;

                                @Override
                                public void onEvent(Event event) throws Exception {

                                    String eventName = event.getName();
                                    if (eventName.equals("onClick")) {

                                        // Deletion waits for confirmation: only ON_OK from this
                                        // OK/CANCEL box deletes, and Cancel leaves the group and
                                        // the grid unchanged.
                                        Messagebox
                                                .show(CommonFns
                                                        .getLabel("va.systemsettingmanagement.role.message.delete.role.confirm"), CommonFns
                                                        .getLabel("va.common.question"), Messagebox.OK
                                                        | Messagebox.CANCEL,
                                                        "z-msgbox z-msgbox-exclamation",
                                                        new EventListener() {
                                                            @Override
                                                            public void onEvent(
                                                                    Event event)
                                                                    throws Exception {

                                                                if (event.getName()
                                                                        .equalsIgnoreCase(
                                                                                Messagebox.ON_OK)) {
                                                                    // The delete runs before the activity record, so if
                                                                    // deleteFunctionGroup throws, no activity is written
                                                                    // and the exception leaves this listener, as no
                                                                    // catch surrounds it.
                                                                    functionGroupService
                                                                            .deleteFunctionGroup(functionGroup
                                                                                    .getFunctionGroupId());

                                                                    // Insert to
                                                                    // activity
                                                                    activityService
                                                                            .createActivity(
                                                                                    admin.getLoginId(),
                                                                                    "Role : "
                                                                                            + functionGroup.getFunctionGroupCode(),
                                                                                    "ROLE MANAGEMENT",
                                                                                    "Admin user "
                                                                                            + admin.getLoginId()
                                                                                            + " Remove "
                                                                                            + functionGroup.getName(),
                                                                                    "APPROVE",
                                                                                    "SETTLED",
                                                                                    "");

                                                                    Messagebox
                                                                            .show(CommonFns
                                                                                    .getLabel("va.systemsettingmanagement.role.message.delete.role"), CommonFns
                                                                                    .getLabel("va.common.success"), Messagebox.OK,
                                                                                    "z-msgbox z-msgbox-information");
                                                                    // After a delete the list goes back to the first
                                                                    // page and is recounted with the current name and
                                                                    // sort key, so the paging total reflects the
                                                                    // removal.
                                                                    offset = 0;

                                                                    indexSearch = offset + 1;

                                                                    String functionGroupName = txtRoleName
                                                                            .getValue();

                                                                    String sortBy = lbSortBy
                                                                            .getSelectedItem()
                                                                            .getValue();

                                                                    count = functionGroupService
                                                                            .getCountFunctionGroup(
                                                                                    null,
                                                                                    functionGroupName,
                                                                                    sortBy);

                                                                    search();
                                                                }
                                                            }
                                                        });
                                    }
                                }
                            });

                    Button assignPrivilegeButton = new Button(CommonFns
                            .getLabel("va.systemsettingmanagement.role.button.assign.privilege"));
                    assignPrivilegeButton.setParent(actionDiv);
                    assignPrivilegeButton.addEventListener("onClick",
                            new SerializableEventListener() {
                                private static final long serialVersionUID = 4354792252688672235L;

                                @Override
                                public void onEvent(Event event) throws Exception {

                                    String eventName = event.getName();
                                    if (eventName.equals("onClick")) {

                                        // The assign page reads the group under the same
                                        // "functionGroup" key but keeps only its id and reloads
                                        // the record.
                                        navigateTo(
                                                "~./va/admin/systemsettingmanagement/roleAssign.zul",
                                                getArgs(functionGroup), winRoleSearch);
                                    }
                                }
                            });

                    actionDiv.setParent(row);
                }
                catch (Exception e) {
                    // An exception while building a row is logged and not rethrown, so render()
                    // returns normally and the row may hold only the cells added before the
                    // failure.
                    logger.error(e.getMessage(), e);
                }
            }
        };
    }

    /**
     * The Class OnPagingEventListener.
     * <p>
     * This class is to do paging.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        /** The Constant serialVersionUID. */
        private static final long serialVersionUID = -8125552194305537782L;

        @Override
        public void onEvent(Event event) throws Exception {
            // Only a PagingEvent carries the new page; other events are ignored. Example: limit 10
            // and the user opens page index 2, the third page, so offset = 2 * 10 = 20 is passed
            // to refreshModel.
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();

                offset = pageNo * limit;
                refreshModel(offset);
            }
        }
    }

    /**
     * This method is to reload the grid model for the given page
     * 
     * @param offset
     *            the index of the first row to load
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    void refreshModel(int offset) {
        try {
            // Row numbering restarts at offset + 1 for the rows about to be rendered.
            indexSearch = offset + 1;

            modelList.clear();
            String functionGroupName = txtRoleName.getValue();

            String sortBy = lbSortBy.getSelectedItem().getValue();

            List<FunctionGroup> list = functionGroupService.searchFunctionGroup(null,
                    functionGroupName, sortBy, offset, limit);

            // The total comes from the count kept by the last search or delete and is not
            // recounted here; page size and active page are left as the paging control has them.
            paging.setTotalSize(count);

            modelList = new ListModelList();

            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }

            gridSearchResult.setModel(modelList);
        }
        catch (BusinessException e) {
            // A BusinessException during a page change is only logged, and no message box is
            // shown.
            logger.error(e);
        }
    }

    /**
     * Function to return the map of args.
     * 
     * @param functionGroup
     *            the selected FunctionGroup to pass to the target page
     * @return the args
     * @throws Exception
     *             the exception
     */
    public Map<String, Object> getArgs(FunctionGroup functionGroup) throws Exception {
        // Builds the argument map for navigateTo with one entry under "functionGroup";
        // RoleEditComposer and RoleAssignComposer read the group back with that key.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("functionGroup", functionGroup);
        return args;
    }
}
