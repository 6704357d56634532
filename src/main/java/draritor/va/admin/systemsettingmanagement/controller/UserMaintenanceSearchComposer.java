/*
 * Builds and drives a ZK search screen that lists users in a paged grid filtered by full name,
 * login id, function group and organization, and lets an operator lock or unlock each listed user.
 * doAfterCompose must run first: it looks up the Spring services, fills the role and organization
 * list boxes, fixes or frees the organization filter according to the logged-in user's type, and
 * reads the page size. A search click counts all matches, then search() draws the first page. The
 * paging listener calls refreshModel for later pages. offset, limit, count, indexSearch and CO are
 * shared by these methods, the row renderer and the lock and unlock handlers, which recount and
 * redraw from the first page after each update.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.UserService;
import draritor.va.core.service.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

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
 * Extends CommonSearchComposer, which supplies gridSearchResult, divSearchResult and modelList
 * used below.
 */
public class UserMaintenanceSearchComposer extends CommonSearchComposer {

    static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(UserMaintenanceSearchComposer.class);

    public static final String UNLOCK_USER_FUNCTION_CODE = "USER_MAINTENANCE_UNLOCK";

    public static final String LOCK_USER_FUNCTION_CODE = "USER_MAINTENANCE_LOCK";

    private Window winUserMaintenanceSearch;

    private Textbox txtLoginId;
    private Textbox txtFullName;
    private Listbox lbRole;
    private Listbox lbCO;

    private Row organizationRow;
    private Row roleRow;

    private Paging paging;

    /**
     * Paging state shared by the search methods and the renderer: offset is the zero-based row
     * where the current page starts, limit is the page size, count is the total number of matches,
     * and indexSearch is the running row number shown in the first column.
     */
    private int indexSearch;
    private int offset;
    private int limit;
    private int count;

    private SystemParameterService systemParameterService;
    private FunctionGroupService functionGroupService;
    private LookupService lookupService;
    private UserService userService;
    private OrganizationService organizationService;

    /**
     * The logged-in user read from ContextHelper. CO holds the organization passed as the filter
     * to every user query; it is either fixed to this user's organization or follows the lbCO
     * selection.
     */
    private User user;
    private Organization CO;

    /**
     * Wires the screen once its components are bound, so the list boxes and rows used here are
     * already injected when this runs.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The parent composer must be set up first, because the grid, the result div and the model
        // it provides are used further down.
        super.doAfterCompose(comp);
        this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
        this.functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
        this.lookupService = (LookupService) SpringUtil.getBean("lookupService");
        this.userService = (UserService) SpringUtil.getBean("userService");
        this.organizationService = (OrganizationService) SpringUtil.getBean("organizationService");

        // Loads every function group for the role filter, passing offset 0 and limit -1, the same
        // pair the count queries below use for an unpaged list.
        List<FunctionGroup> functionGroups = functionGroupService.searchFunctionGroup(null, null, null, 0, -1);
        // The first item carries a null value and starts selected, so the search reads a null
        // function group and applies no role filter until one is picked.
        Listitem pleaseSelectRole = new Listitem();
        pleaseSelectRole.setValue(null);
        pleaseSelectRole.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
        pleaseSelectRole.setParent(lbRole);
        pleaseSelectRole.setSelected(true);

        for (FunctionGroup functionGroup : functionGroups) {
            Listitem listitem = new Listitem();
            listitem.setValue(functionGroup);
            listitem.setLabel(functionGroup.getName());
            listitem.setParent(lbRole);
        }

        this.user = ContextHelper.getUser();
        // Type is trimmed and compared without case, so " sys_adm " also matches. Such users get
        // the full organization list; every other user has the organization row hidden and CO set
        // to their own organization.
        if (this.user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
            selectCo();
        } else {
            organizationRow.setVisible(false);
            this.CO = user.getOrganization();
        }

        // The model starts empty, and the renderer is attached before any data is loaded, so each
        // later setModel call draws its rows through it.
        this.modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
        // The page size comes from the MAX_ROW_PER_PAGE system parameter; a value that is not an
        // integer throws NumberFormatException out of this method.
        this.limit = Integer.parseInt(systemParameterService.getSystemParameterByCode(
                "MAX_ROW_PER_PAGE").getSystemParameterValue());
    }

    /**
     * Fills lbCO with a selected null placeholder followed by one item per organization, and keeps
     * CO in step with the selection.
     */
    private void selectCo() throws BusinessException {
        Listitem selectDefaultCO = new Listitem();
        selectDefaultCO.setValue(null);
        selectDefaultCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
        selectDefaultCO.setParent(lbCO);
        selectDefaultCO.setSelected(true);

        List<Organization> organizations = organizationService.getAllOrganization();

        for (Organization organization : organizations) {
            Listitem listitem = new Listitem();
            listitem.setValue(organization);
            listitem.setLabel(organization.getName());
            listitem.setParent(lbCO);
        }

        // Choosing the placeholder sets CO back to null, which removes the organization filter;
        // choosing any other item stores that organization in CO.
        lbCO.addEventListener("onSelect", new EventListener<Event>() {

            @Override
            public void onEvent(Event event) throws Exception {
                Organization organization = lbCO.getSelectedItem().getValue();
                if (organization != null) {
                    CO = organization;
                } else {
                    CO = null;
                }
            }
        });
    }

    /**
     *
     * Method ini berisi proses untuk mencari User Maintenance
     *
     *
     */
    public void onClick$btnSearch() {
        try {
            // A new search always starts on the first page, with the on-screen numbering starting
            // at 1.
            this.offset = 0;
            this.indexSearch = this.offset + 1;

            FunctionGroup functionGroup = null;
            Organization organization = null;
            if (lbRole.getSelectedItem() != null) {
                functionGroup = lbRole.getSelectedItem().getValue();
            }
            if (lbCO.getSelectedItem() != null) {
                organization = lbCO.getSelectedItem().getValue();
            } else if (user.getType().trim().equalsIgnoreCase("CO_ADM")) {
                organization = user.getOrganization();
            }

            String name = txtFullName.getValue();
            String loginId = txtLoginId.getValue();
            // The total is the size of the full unpaged result, fetched with limit -1 and the same
            // filters as the page query. For example, 23 matches give count 23, which later sets
            // the paging total.
            this.count = userService.getUserByNameAndLoginIdAndCOAndRole(name, loginId, CO, functionGroup, 0, -1).size();
            // search() must run after count is set, because it copies count into the paging total.
            search();
        } catch (BusinessException e) {
            logger.error(e.getMessage());
            // A failed count is logged and reported with the generic failure message, and the grid
            // keeps its previous content.
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
    }

    /**
     *
     * Method ini berisi proses untuk me-refresh gridSearchResult.
     *
     *
     */
    protected void search() {
        try {
            FunctionGroup functionGroup = null;
            if (lbRole.getSelectedItem() != null) {
                functionGroup = lbRole.getSelectedItem().getValue();
            }

            String name = txtFullName.getValue();
            String loginId = txtLoginId.getValue();
            // Fetches only the rows of the current page, starting at offset and taking at most
            // limit users.
            List<User> users = userService.getUserByNameAndLoginIdAndCOAndRole(name, loginId, CO, functionGroup, this.offset, this.limit);
            List<Object> list = new ArrayList<Object>();
            list.addAll(users);

            // Total and page size are set again on every search, and the active page returns to 0
            // to match the offset reset by the caller.
            paging.setTotalSize(count);
            paging.setPageSize(limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            // The check keeps a single paging listener registered. Otherwise every search would
            // add another one, and each page change would reload the grid once per listener.
            if (!paging.isListenerAvailable("onPaging", true)) {
                paging.addEventListener("onPaging", new UserMaintenanceSearchComposer.OnPagingEventListener());
            }
            // Places the paging control inside the result div, which is made visible below once
            // the grid has its model.
            paging.setParent(divSearchResult);

            // A fresh model is built and set, so the grid redraws every row and the renderer
            // numbers them from the indexSearch value set by the caller.
            modelList = new ListModelList();
            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }
            gridSearchResult.setModel(modelList);
            divSearchResult.setVisible(true);

        } catch (Exception e) {
            logger.error(e);
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }

    }

    /**
     * Class ini berisi action pada pada perpindahan halaman pada grid
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        /**
         * Fixed serialization id for the listener, which is Serializable so it can be stored with
         * the paging component.
         */
        private static final long serialVersionUID = -8125552194305537782L;

        @Override
        public void onEvent(Event event) throws Exception {
            // Converts the zero-based active page into a row offset. With limit 10, page 2 gives
            // offset 20, so the grid shows rows 21 to 30.
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // Writes the outer offset field, so it always reflects the page currently shown.
                offset = pageNo * limit;
                refreshModel(offset);
            }
        }
    }

    /**
     * Reloads one page using the filters currently on screen, without recounting: the paging total
     * stays at the count taken by the last search, lock or unlock.
     */
    void refreshModel(int offset) {
        try {
            // Restarts the row numbering at the first row of this page, so page 3 with limit 10
            // shows 21 onward.
            this.indexSearch = offset + 1;
            modelList.clear();
            FunctionGroup functionGroup = null;
            if (lbRole.getSelectedItem() != null) {
                functionGroup = lbRole.getSelectedItem().getValue();
            }

            String name = txtFullName.getValue();
            String loginId = txtLoginId.getValue();
            List<User> users = userService.getUserByNameAndLoginIdAndCOAndRole(name, loginId, CO, functionGroup, offset, limit);

            List<Object> list = new ArrayList<Object>();
            list.addAll(users);

            paging.setTotalSize(this.count);
            modelList = new ListModelList();
            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }
            gridSearchResult.setModel(modelList);

        } catch (BusinessException e) {

            // Only a BusinessException is caught here; it is logged, and no message is shown to
            // the operator.
            logger.error(e);

        }

    }

    /**
     * Creates the renderer that builds each grid row's columns in this order: number, login id,
     * name, function group name, status text and the lock and unlock buttons.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 112257226428925146L;

            @Override
            public void render(Row row, Object data, int i) throws Exception {
                // The row index argument is ignored; numbering comes from indexSearch instead.
                renderDataRow(row, data);
            }

            private void renderDataRow(Row row, Object object) {
                try {
                    // Each rendered row takes the current indexSearch and then advances it, so
                    // after offset 20 the rows show 21, 22 and so on.
                    new Label(indexSearch++ + "").setParent(row);
                    final User user = (User) object;
                    new Label(user.getLoginId()).setParent(row);
                    new Label(user.getName()).setParent(row);

                    // A user without a function group throws here; the catch at the end logs it,
                    // and the row keeps only the columns already added.
                    new Label(user.getFunctionGroup().getName()).setParent(row);

                    // setup status description
                    if (user.getStatus() != null) {
                        new Label(lookupService.getLookupByGroupdCodeAndCode("STATUS", user.getStatus()).getLookupValue()).setParent(row);
                    } else {
                        new Label("-").setParent(row);
                    }
                    Div actionDiv = new Div();
                    final Button lockButton = new Button(CommonFns.getLabel("va.common.lock"));
                    lockButton.setParent(actionDiv);
                    final Button unlockButton = new Button(CommonFns.getLabel("va.common.unlock"));
                    unlockButton.setParent(actionDiv);

                    // Only the button that changes the current state stays enabled: a locked user
                    // can only be unlocked, and an unlocked user can only be locked.
                    if (user.getLocked()) {
                        lockButton.setDisabled(true);
                    } else {
                        unlockButton.setDisabled(true);
                    }

                    // The user variable captured here is this row's user, not the logged-in user
                    // held in the field of the same name.
                    lockButton.addEventListener("onClick", new SerializableEventListener<Event>() {

                        private static final long serialVersionUID = 4354792252688672235L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();

                            // The lock is only carried out after the operator confirms; the
                            // confirmation box calls back asynchronously with the chosen button.
                            if (eventName.equals("onClick")) {
                                String message = "va.admin.systemsettingmanagement.membermanagement.message.lock.confirm";

                                // Ask user confirmation for this action
                                Messagebox.show(CommonFns.getLabel(message),
                                        CommonFns.getLabel("va.common.question"),
                                        Messagebox.OK | Messagebox.CANCEL,
                                        Messagebox.QUESTION,
                                        new EventListener<Event>() {

                                            @Override
                                            public void onEvent(Event event) throws Exception {
                                                // Only OK proceeds. Cancel or closing the box leaves
                                                // the user unchanged and the grid as it is.
                                                if (event.getName().equalsIgnoreCase(Messagebox.ON_OK)) {
                                                    // Sets the locked flag on the row's user object and
                                                    // saves it through updateUser; the success message
                                                    // is shown before the grid is reloaded.
                                                    user.setLocked(true);
                                                    userService.updateUser(user);

                                                    String message = "va.admin.systemsettingmanagement.usermaintenance.message.lock.success";
                                                    Messagebox.show(CommonFns.getLabel(message),
                                                            CommonFns.getLabel("va.common.success"),
                                                            Messagebox.OK,
                                                            Messagebox.INFORMATION);
                                                    FunctionGroup functionGroup = null;
                                                    Organization organization = null;
                                                    if (lbRole.getSelectedItem() != null) {
                                                        functionGroup = lbRole.getSelectedItem().getValue();
                                                    }
                                                    if (lbCO.getSelectedItem() != null) {
                                                        organization = lbCO.getSelectedItem().getValue();
                                                    }

                                                    String name = txtFullName.getValue();
                                                    String loginId = txtLoginId.getValue();
                                                    // Recount with the current filters and redraw the
                                                    // first page through search(). This keeps the paging
                                                    // total and the grid in step with the data after the
                                                    // update.
                                                    count = userService.getUserByNameAndLoginIdAndCOAndRole(name, loginId, CO, functionGroup, 0, -1).size();
                                                    offset = 0;
                                                    indexSearch = offset + 1;

                                                    search();
                                                }
                                            }
                                        });
                            }
                        }
                    });

                    // Mirrors the lock handler with the opposite change, and uses the same
                    // serialVersionUID value as the lock listener.
                    unlockButton.addEventListener("onClick", new SerializableEventListener<Event>() {

                        private static final long serialVersionUID = 4354792252688672235L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();

                            if (eventName.equals("onClick")) {
                                String message = "va.admin.systemsettingmanagement.membermanagement.message.unlock.confirm";

                                // Ask user confirmation for this action
                                Messagebox.show(CommonFns.getLabel(message),
                                        CommonFns.getLabel("va.common.question"),
                                        Messagebox.OK | Messagebox.CANCEL,
                                        Messagebox.QUESTION,
                                        new EventListener<Event>() {

                                            @Override
                                            public void onEvent(Event event) throws Exception {
                                                // As with locking, only OK changes the user; any
                                                // other button leaves it untouched.
                                                if (event.getName().equalsIgnoreCase(Messagebox.ON_OK)) {
                                                    user.setLocked(false);
                                                    // Unlocking also resets the retry counter to 0, so
                                                    // the user starts over with a fresh count instead of
                                                    // the count reached before the lock.
                                                    user.setRetryCounter(0);
                                                    userService.updateUser(user);

                                                    String message = "va.admin.systemsettingmanagement.usermaintenance.message.unlock.success";
                                                    Messagebox.show(CommonFns.getLabel(message),
                                                            CommonFns.getLabel("va.common.success"),
                                                            Messagebox.OK,
                                                            Messagebox.INFORMATION);
                                                    FunctionGroup functionGroup = null;
                                                    Organization organization = null;
                                                    if (lbRole.getSelectedItem() != null) {
                                                        functionGroup = lbRole.getSelectedItem().getValue();
                                                    }
                                                    if (lbCO.getSelectedItem() != null) {
                                                        organization = lbCO.getSelectedItem().getValue();
                                                    }

                                                    String name = txtFullName.getValue();
                                                    String loginId = txtLoginId.getValue();
                                                    // Recount with the current filters and redraw the
                                                    // first page through search(). This keeps the paging
                                                    // total and the grid in step with the data after the
                                                    // update.
                                                    count = userService.getUserByNameAndLoginIdAndCOAndRole(name, loginId, CO, functionGroup, 0, -1).size();
                                                    offset = 0;
                                                    indexSearch = offset + 1;

                                                    search();
                                                }
                                            }
                                        });
                            }
                        }
                    });

                    // The action div is attached last, so the buttons always form the final column
                    // after the status.
                    actionDiv.setParent(row);
                } catch (Exception e) {
                    // Any failure while building a row is logged with its stack trace and not
                    // rethrown, so the rest of the grid still renders.
                    logger.error(e.getMessage(), e);
                }

            }
        };
    }
}
