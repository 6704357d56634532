/*
 * Lists balance corrections in a paged grid for the logged-in user's approval step, with a
 * correction button and a reject button on each row that open modal popups. doAfterCompose takes
 * the step from the user's function group code, restricts results to the user's own organization
 * unless the user is a system administrator, and reads the page size from the MAX_ROW_PER_PAGE
 * system parameter. refresh and the search button count every matching row, and then search loads
 * the first page. Paging events call refreshModel with offset page times limit. Closing or
 * cancelling either popup calls refresh again. The row renderer numbers rows from the shared
 * indexSearch counter, which each load resets.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.BalanceCorrection;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.service.BalanceCorrectionService;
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
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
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
import org.zkoss.zul.event.ZulEvents;

public class BalanceCorrectionApprovalComposer extends CommonSearchComposer {

    private static final long              serialVersionUID = -4157530019592186258L;

    private static final Logger            logger           = Logger.getLogger(BalanceCorrectionApprovalComposer.class);

    private Window                         winBalanceCorrection;
    private Textbox txVaNumber;

    private User user;

    private Label                          errCommonError;

    private Grid                           gridMainForm;
    private Listbox                        lbSelectCO;
    private Listbox                        lbSelectAccType;


    private Row                            rowSelectCO;

    private Paging                         paging;

    /**
     * Running row number: it is reset to offset + 1 before each load, and the renderer increments
     * it once per rendered row.
     */
    private int                            indexSearch;

    /**
     * offset is the first row of the current page and is passed to the service as its start.
     */
    private int                            offset;
    /**
     * Page size, parsed from the MAX_ROW_PER_PAGE system parameter.
     */
    private int                            limit;
    /**
     * Total number of matching rows, taken from the last unpaged fetch and used as the pager's
     * total size.
     */
    private int                            count;

    /**
     * Holds "MAKER", "CHECKER" or "FINANCE" depending on the function group, or stays null when no
     * group code matches; it is passed to the service as a filter.
     */
    private String                                step;

    /**
     * Stays null for system administrators and is passed unchanged to the service.
     */
    private Long orgId;

    private boolean                        isUserSuperAdmin;

    private OrganizationMemberService      orgMemberService;
    private SystemParameterService         systemParameterService;
    private OrganizationService            organizationService;
    private BalanceCorrectionService balanceCorrectionService;

    private Organization                   coUser;

    private String accountType;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Any exception during setup, such as a missing function group or organization or a
        // non-numeric MAX_ROW_PER_PAGE, hides the main form and shows the not-admin error instead.
        try {
            user = ContextHelper.getUser();
            orgMemberService = (OrganizationMemberService) SpringUtil
                    .getBean("organizationMemberService");
            systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
            organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
            balanceCorrectionService = (BalanceCorrectionService) SpringUtil.getBean("balanceCorrectionService");

            // Group codes are compared ignoring case; the first matching branch decides the step.
            if (user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL")) {
                step = "MAKER";
            } else if (user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")) {
                step = "CHECKER";
            } else if (user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("CO_FIN")) {
                step = "FINANCE";
            }

            modelList = new ListModelList<Object>();
            // The renderer is installed before any model is set, so the first load already renders
            // through it.
            this.gridSearchResult.setRowRenderer(createGridRowRenderer());

            coUser = user.getOrganization();
            // Users whose trimmed type is anything other than SYS_ADM are limited to their own
            // organization's id.
            if (!user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
                orgId = coUser.getOrganizationId();
            }

            limit = Integer.parseInt(
                    systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

            refresh();
        } catch (Exception e) {
            this.errCommonError.setVisible(true);
            this.gridMainForm.setVisible(false);
            Clients.scrollIntoView(this.errCommonError);
            this.errCommonError.setValue(CommonFns.getLabel("va.co.business.error.not.admin"));
        }
    }

    /**
     * Counts rows by fetching every match with offset 0 and limit -1 and taking the list size,
     * then loads page one; for example, 23 matches with limit 10 gives count 23 and a pager with
     * three pages.
     */
    public void refresh() {
        this.offset = 0;
        this.indexSearch = this.offset + 1;

        this.coUser = user.getOrganization();

        count = balanceCorrectionService.getAllBalanceCorrectionCO(step, txVaNumber.getValue(), orgId, 0, -1).size();
        search();
    }

    /**
     * The VA number text box is read at click time, so the count and the first page use the same
     * new filter.
     */
    public void onClick$btnSearch() throws BusinessException {
        this.offset = 0;
        this.indexSearch = this.offset + 1;
        this.coUser = user.getOrganization();
        count = balanceCorrectionService.getAllBalanceCorrectionCO(step, txVaNumber.getValue(), orgId, 0, -1).size();
        search();
    }

    /**
     * Each row gets these cells in order: row number, account, formatted amount, type and action,
     * followed by a div that holds the correction and reject buttons.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 112257226428925046L;

            @Override
            public void render(final Row row, final Object data, final int ind) throws Exception {

                renderDataRow(row, (BalanceCorrection) data);
            }

            /* set values from the collected data to the grid element */
            private void renderDataRow(Row row, final BalanceCorrection balanceCorr) {
                try {

                    // The post-increment numbers rows consecutively from the value set before the
                    // load; for example, after a move to zero-based page 2 with limit 10, the rows
                    // show 21 to 30.
                    new Label(indexSearch++ + "")
                            .setParent(row);

                    new Label(balanceCorr.getAccount())
                            .setParent(row);

                    new Label(FormatterUtil.bigDecimalFormat(balanceCorr.getAmount()))
                            .setParent(row);

                    new Label(balanceCorr.getType())
                            .setParent(row);

                    new Label(balanceCorr.getAction())
                            .setParent(row);

                    Div actionDiv = new Div();
                    final Button detailButton = new Button(CommonFns.getLabel("va.admin.systemsettingmanagement.correction"));
                    detailButton.setParent(actionDiv);
                    detailButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                        private static final long serialVersionUID = 4354792252688672231L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();
                            if (eventName.equals(Events.ON_CLICK)) {
                                // Closing or cancelling the popup recounts and reloads page one,
                                // so the grid reflects whatever the popup changed.
                                showPopup(new EventListener<Event>() {
                                            @Override
                                            public void onEvent(Event event) throws Exception {
                                                refresh();
                                            }
                                        },
                                        getArgs(balanceCorr), "~./va/admin/systemsettingmanagement/balanceCorrectionApprovalEdit.zul");
                            }
                        }
                    });
                    // The div is attached to the row here; the reject button added to it below
                    // still appears inside the same cell.
                    actionDiv.setParent(row);

                    final Button btnReject = new Button(CommonFns.getLabel("va.admin.systemsettingmanagement.reject"));
                    btnReject.setParent(actionDiv);
                    btnReject.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                        private static final long serialVersionUID = 4354792252688672235L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();
                            if (eventName.equals(Events.ON_CLICK)) {
                                showPopup(new EventListener<Event>() {
                                            @Override
                                            public void onEvent(Event event) throws Exception {
                                                refresh();
                                            }
                                        },
                                        getArgs(balanceCorr), "~./va/admin/systemsettingmanagement/balanceCorrectionApprovalReason.zul");
                            }
                        }
                    });
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        };
    }

    /**
     * Search all action
     */
    protected void search() {
        try {
            // search always starts from the first page, so the pager's active page is set back to
            // 0 as well.
            this.offset = 0;
            this.indexSearch = this.offset + 1;
            this.coUser = user.getOrganization();
            List<BalanceCorrection> list = new ArrayList<>();

            list = balanceCorrectionService.getAllBalanceCorrectionCO(step, txVaNumber.getValue(), orgId, offset, limit);

            /** provide paging object to the page */
            paging.setTotalSize(this.count);
            paging.setPageSize(limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            // search runs on every refresh, so the paging listener is added only when none is
            // registered yet; otherwise one page click would reload the model several times.
            if (!paging.isListenerAvailable(ZulEvents.ON_PAGING, true)) {
                paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
            }
            paging.setParent(divSearchResult);

            // A fresh model replaces the old one; an empty or null result leaves the grid empty
            // while it stays visible.
            modelList = new ListModelList<Object>();
            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }
            this.gridSearchResult.setModel(modelList);
            divSearchResult.setVisible(true);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /** Paging event listener class. */
    public final class OnPagingEventListener implements SerializableEventListener<Event> {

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

    /** Grid model refresher method. */
    void refreshModel(int offset) {
        try {

            coUser = user.getOrganization();

            System.out.println(" refreshing model ");
            // Offset sets the first row number and the first row the query below fetches.
            this.indexSearch = offset + 1;

            // The old model is cleared before it is replaced.
            this.modelList.clear();

            List<BalanceCorrection> list = new ArrayList<>();
            list = balanceCorrectionService.getAllBalanceCorrectionCO(step, txVaNumber.getValue(), orgId, offset, limit);

            // to insert total row count found
            paging.setTotalSize(this.count);
            modelList = new ListModelList<Object>();

            if (list != null && list.size() > 0) {
                System.out.println(" inserting account entity size " + list.size());
                modelList.addAll(list);
            }
            this.gridSearchResult.setModel(modelList);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Builds the arguments passed to the approval popups.
     *
     * @param balanceCorr
     *            the balance correction of the clicked row
     * @throws Exception
     */
    public Map<String, Object> getArgs(final BalanceCorrection balanceCorr) throws Exception {

        // The popup receives the record as findOneByBalanceCorrectionId returns it, rather than
        // the row's instance, and also receives this composer under "comp".
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("balanceCorr", balanceCorrectionService.findOneByBalanceCorrectionId(balanceCorr.getBalanceCorrectionId()));
        args.put("comp",this);


        return args;
    }

    public static void showPopup(EventListener<Event> eventListener, Map<String, Object> args, String view)
            throws InterruptedException {
        openModal(view, null, args, eventListener);
    }

    public static void openModal(String page, Component parent,
                                 Map<String, Object> args, EventListener<Event> onCloseListener)
            throws InterruptedException {
        // Each argument is also stored as an attribute of the current execution, so the popup page
        // can read it there as well as from its argument map.
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            Executions.getCurrent().setAttribute(entry.getKey(), entry.getValue());
        }
        Executions.getCurrent().setAttribute("zk.ui.util.PARENT", null);

        // With a null parent, the page's components are created as root components of the current
        // page.
        Component component = Executions.createComponents(page, parent,
                args);

        // If the created component is neither a Window nor inside one, getWindow returns null and
        // no modal opens.
        component = getWindow(component);
        if (component instanceof Window) {
            Window window = (Window) component;
            // The same listener handles both the close button and cancel, so either way of leaving
            // the popup triggers the caller's reload.
            if (onCloseListener != null) {
                window.addEventListener(Events.ON_CLOSE, onCloseListener);
                window.addEventListener(Events.ON_CANCEL, onCloseListener);
            }
            // Every popup opened here is bordered, closable and 500 pixels wide, whatever its page
            // declares.
            window.setBorder(true);
            window.setClosable(true);
            window.setWidth("500px");
            window.doModal();

        }
    }

    /**
     * Walks up the parent chain to the nearest Window and returns the component itself if it is
     * one; it returns null when the chain ends without a Window.
     */
    public static Component getWindow(Component comp) {
        if (comp != null) {
            if (!(comp instanceof Window)) {
                return getWindow(comp.getParent());
            }
        }
        return comp;
    }
}
