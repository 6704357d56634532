/*
 * Lets an administrator choose which functions belong to one function group by moving entries
 * between two listboxes and then saving the result. When the page is composed, the group named in
 * the page arguments is read again from FunctionGroupService, and the service's assigned and
 * available functions fill lbSelectedFunction and lbAvailableFunction. Four image controls move
 * either the highlighted entries or every entry from one listbox to the other, and nothing is
 * stored while items move. Save sends the Function values held by lbSelectedFunction to the
 * service in one call, and Back returns to the role search page without saving.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.SorterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.exception.BusinessException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

/**
 * The Class RoleAssignComposer
 */
public class RoleAssignComposer extends CommonComposer {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -3969250661083196169L;

    /** Logger */
    private final static Logger logger = Logger.getLogger(RoleAssignComposer.class);

    /** Tag window */
    private Window winRoleAssign;

    /** Tag label */
    private Label lblRoleCode;
    /** Tag label */
    private Label lblRoleName;

    /** Tag listbox */
    private Listbox lbSelectedFunction;
    /** Tag listbox */
    private Listbox lbAvailableFunction;

    /** Tag image */
    private Image imgRemoveAllFunction;
    /** Tag image */
    private Image imgRemoveFunction;
    /** Tag image */
    private Image imgAssignFunction;
    /** Tag image */
    private Image imgAssignAllFunction;

    /** Object FunctionGroup */
    private FunctionGroup functionGroup;

    /** FunctionGroup service */
    private FunctionGroupService functionGroupService;

    /**
     * super.doAfterCompose runs first, ahead of any use of the page components and the arg map
     * below; the rest of this method sets the starting contents of both listboxes and wires the
     * four move controls.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The service is looked up by bean name from the Spring context through ZK's SpringUtil,
        // so the name must match the bean defined there.
        functionGroupService = (FunctionGroupService) SpringUtil
                .getBean("functionGroupService");
        // Only the id is taken from the FunctionGroup in the page arguments, which
        // RoleSearchComposer.getArgs puts under "functionGroup"; the group is loaded again by that
        // id, so the labels and the later save use the stored record rather than the object the
        // search grid held.
        functionGroup = functionGroupService
                .getByFunctionGroupId(((FunctionGroup) arg.get("functionGroup"))
                        .getFunctionGroupId());

        lblRoleCode.setValue(functionGroup.getFunctionGroupCode());
        lblRoleName.setValue(functionGroup.getName());

        List<Long> functionSelectedIdList = new ArrayList<Long>();
        List<Function> availableFunctions = new ArrayList<Function>();
        // The assigned functions are copied into a new ArrayList, so the SorterUtil call acts on
        // this local list and not on the collection the service returned; items are then appended
        // to lbSelectedFunction in the list's iteration order.
        List<Function> selectedFunctions = new ArrayList<Function>(functionGroupService
                .getSelectedFunctionsByFunctionGroupId(functionGroup.getFunctionGroupId()));
        SorterUtil.sortFunctions(selectedFunctions);
        Function function = null;

        for (Iterator<Function> iter = selectedFunctions.iterator(); iter.hasNext();) {
            function = iter.next();

            Listitem listitem = new Listitem();
            // The Function itself is kept as the item value. onClick$btnSave reads it back as a
            // Function, so every item in either list must hold one.
            listitem.setValue(function);
            listitem.setLabel(function.getName());
            listitem.setParent(this.lbSelectedFunction);

            functionSelectedIdList.add(function.getFunctionId());
        }

        // Available functions come from a second service call keyed by the same group id; no check
        // here keeps a function out of both listboxes, so that separation rests on what the two
        // service calls return.
        availableFunctions = functionGroupService
                .getAvailableFunctionsByFunctionGroupId(functionGroup.getFunctionGroupId());
        SorterUtil.sortFunctions(availableFunctions);
        for (Iterator<Function> iter = availableFunctions.iterator(); iter.hasNext();) {
            function = iter.next();

            Listitem listitem = new Listitem();
            listitem.setValue(function);
            listitem.setLabel(function.getName());
            listitem.setParent(this.lbAvailableFunction);
        }

        // This is to set image source, tooltip text and event listener for
        // imgRemoveAllFunction
        this.imgRemoveAllFunction.setSrc("~./va/images/right-double-16.png");
        this.imgRemoveAllFunction.setTooltiptext(CommonFns
                .getLabel("va.systemsettingmanagement.role.button.remove.all"));
        // Remove-all moves every entry of lbSelectedFunction to lbAvailableFunction. New Listitems
        // carrying the same value and label are built instead of moving the originals, because
        // moving an item would shrink the live item list being iterated; the originals are dropped
        // afterwards by clear().
        this.imgRemoveAllFunction.addEventListener("onClick",
                new SerializableEventListener() {

                    private static final long serialVersionUID = 7110024453680249768L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {

                            List<Listitem> items = lbSelectedFunction.getItems();
                            if (!items.isEmpty()) {
                                // Copies are appended after the existing entries and not
                                // re-sorted. Example: with selected A, B and available C, the
                                // available listbox ends as C, A, B and the selected listbox is
                                // empty.
                                for (Iterator it = items.iterator(); it.hasNext();) {
                                    Listitem li = (Listitem) it.next();

                                    Listitem listitem = new Listitem();
                                    listitem.setValue(li.getValue());
                                    listitem.setLabel(li.getLabel());
                                    listitem.setSelected(false);
                                    listitem.setParent(lbAvailableFunction);
                                }
                            }

                            // Clearing runs after the copy loop has finished reading the list, so
                            // every original has already been copied when it is removed.
                            lbSelectedFunction.getItems().clear();
                        }
                    }
                });

        // This is to set image source, tooltip text and event listener for
        // imgRemoveFunction
        this.imgRemoveFunction.setSrc("~./va/images/right-16.png");
        this.imgRemoveFunction.setTooltiptext(CommonFns
                .getLabel("va.systemsettingmanagement.role.button.remove"));
        this.imgRemoveFunction.addEventListener("onClick",
                new SerializableEventListener() {

                    private static final long serialVersionUID = 7110024453680249768L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {

                            // Only the highlighted entries move. The selected-item set is copied
                            // into a list first, because appendChild detaches each item from
                            // lbSelectedFunction and so changes that set while the loop would
                            // still be reading it.
                            Set items = lbSelectedFunction.getSelectedItems();
                            if (!items.isEmpty()) {
                                List al = new ArrayList(items);
                                for (Iterator it = al.iterator(); it.hasNext();) {
                                    Listitem li = (Listitem) it.next();
                                    // The selection is cleared before the move so the item does
                                    // not arrive highlighted in the other listbox.
                                    li.setSelected(false);

                                    // Here the original Listitem, with its Function value, is
                                    // moved itself; appendChild puts it at the end of
                                    // lbAvailableFunction, so the sorted order is not kept.
                                    lbAvailableFunction.appendChild(li);
                                }
                            }

                        }
                    }
                });

        // This is to set image source, tooltip text and event listener for
        // imgAssignFunction
        this.imgAssignFunction.setSrc("~./va/images/left-16.png");
        this.imgAssignFunction.setTooltiptext(CommonFns
                .getLabel("va.systemsettingmanagement.role.button.assign"));
        // Assign is the mirror of the single remove: highlighted entries of lbAvailableFunction
        // are copied into a list, unselected and moved to the end of lbSelectedFunction.
        this.imgAssignFunction.addEventListener("onClick",
                new SerializableEventListener() {

                    private static final long serialVersionUID = 7110024453680249768L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {

                            Set items = lbAvailableFunction.getSelectedItems();
                            if (!items.isEmpty()) {
                                List al = new ArrayList(items);
                                for (Iterator it = al.iterator(); it.hasNext();) {
                                    Listitem li = (Listitem) it.next();
                                    li.setSelected(false);

                                    lbSelectedFunction.appendChild(li);
                                }
                            }

                        }
                    }
                });

        // This is to set image source, tooltip text and event listener for
        // imgAssignAllFunction
        this.imgAssignAllFunction.setSrc("~./va/images/left-double-16.png");
        this.imgAssignAllFunction.setTooltiptext(CommonFns
                .getLabel("va.systemsettingmanagement.role.button.assign.all"));
        // Assign-all is the mirror of remove-all: copies of every available entry go to the end of
        // lbSelectedFunction, then the originals are cleared.
        this.imgAssignAllFunction.addEventListener("onClick",
                new SerializableEventListener() {

                    private static final long serialVersionUID = 7110024453680249768L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {

                            List<Listitem> items = lbAvailableFunction.getItems();
                            if (!items.isEmpty()) {
                                for (Iterator it = items.iterator(); it.hasNext();) {
                                    Listitem li = (Listitem) it.next();

                                    Listitem listitem = new Listitem();
                                    listitem.setValue(li.getValue());
                                    listitem.setLabel(li.getLabel());
                                    listitem.setSelected(false);
                                    listitem.setParent(lbSelectedFunction);
                                }
                            }

                            lbAvailableFunction.getItems().clear();
                        }
                    }
                });
    }

    /**
     * This method is to handle onClick event of button <b>Save</b> Will save
     * role-assign to DB.
     */
    public void onClick$btnSave() {
        // The new assignment is whatever lbSelectedFunction shows now, in display order, so moves
        // made with the four image controls count and the assignment stored before the page opened
        // does not. An empty listbox gives an empty list, which is still sent to the service.
        List<Function> selectedFunctions = new ArrayList<Function>();
        List<Listitem> items = lbSelectedFunction.getItems();
        Listitem item = null;
        for (Iterator<Listitem> iter = items.iterator(); iter.hasNext();) {
            item = iter.next();
            Function function = item.getValue();
            selectedFunctions.add(function);
        }

        try {

            // The whole list goes to assignFunctions in one call. A non-null return is shown in a
            // warning box with the "assign.function.zero" label and leaves the page open; a null
            // return is taken as success.
            if (functionGroupService.assignFunctions(functionGroup,
                    selectedFunctions) != null) {
                Messagebox.show(CommonFns
                        .getLabel("va.systemsettingmanagement.role.message.assign.function.zero"), CommonFns
                        .getLabel("va.common.warning"), Messagebox.OK,
                        "z-msgbox z-msgbox-information", new EventListener() {
                            @Override
                            public void onEvent(Event event) throws Exception {

                                if (event.getName().equalsIgnoreCase(Messagebox.ON_OK)) {

                                }
                            }

                        });
            }
            else {
                Messagebox.show(CommonFns
                        .getLabel("va.systemsettingmanagement.role.message.assign.function"), CommonFns
                        .getLabel("va.common.success"), Messagebox.OK,
                        "z-msgbox z-msgbox-information", new EventListener() {
                            @Override
                            public void onEvent(Event event) throws Exception {

                                // Only the OK button of the success box returns to the role search
                                // page; until then the listboxes stay as they are.
                                if (event.getName().equalsIgnoreCase(Messagebox.ON_OK)) {
                                    navigateTo(
                                            "~./va/admin/systemsettingmanagement/roleSearch.zul",
                                            null, winRoleAssign);
                                }
                            }

                        });
            }
        }
        catch (BusinessException e) {
            // Failures are logged and reported, and the page stays open with the unsaved lists.
            logger.error(e);
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
        catch (Exception e) {
            e.printStackTrace();
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }
    }

    /**
     * This method is to handle onClick event of button <b>Back</b> This
     * method will redirect back to RoleSearch page.
     */
    public void onClick$btnBack() {
        // Back calls no service, so moves made in the listboxes since the page opened are not
        // stored.
        navigateTo("~./va/admin/systemsettingmanagement/roleSearch.zul", null,
                winRoleAssign);
    }
}
