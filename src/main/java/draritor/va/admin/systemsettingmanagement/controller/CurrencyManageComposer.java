/*
 * Builds a currency editor: a list headed by a null-valued "submit new" entry and followed by one
 * entry per stored currency, three text boxes for code, name and description, and a save handler.
 * doAfterCompose loads the service and list once. Every selection change and the add button go
 * through submitCurrency(Currency) to refill the boxes. Save tells a new currency from an existing
 * one by checking whether the selected item is that shared submit entry.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Currency;
import draritor.va.core.service.CurrencyService;

import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CurrencyManageComposer extends CommonComposer {
    private static final long serialVersionUID = 5616834266912105817L;

    private final static Logger logger = Logger
            .getLogger(CurrencyManageComposer.class);

    /**
     * None of these components are assigned in this class; the code relies on super.doAfterCompose
     * to have set them before they are used.
     */
    private Window winCurrencyManage;
    private Listbox currencyList;
    private Textbox txtCurrencyCode;
    private Textbox txtCurrencyName;
    private Textbox txtCurrencyDescription;
    private Button addCurrency;

    private CurrencyService currencyService;

    /**
     * Sentinel entry whose value is null; it stands for "new currency", and onClick$btnSave
     * compares the selection against it with equals.
     */
    private Listitem submitCurrency;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first, since the component fields read below are not set anywhere in this
        // class.
        super.doAfterCompose(comp);
        currencyService = (CurrencyService) SpringUtil
                .getBean("currencyService");
        List<Currency> currencies;
        currencies = currencyService.getAll();

        /* submit currency */
        submitCurrency = new Listitem();
        submitCurrency.setValue(null);
        submitCurrency.setLabel(CommonFns
                .getLabel("va.core.currency.manage.label.submit.new"));
        submitCurrency.setParent(currencyList);
        submitCurrency.setSelected(true);

        // The selected item's value goes straight through: the submit entry gives null and blanks
        // the form, and any other entry gives its Currency and fills the form.
        currencyList.addEventListener("onSelect", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                Currency currency = null;
                if ((currency = currencyList.getSelectedItem()
                        .getValue()) != null) {
                    submitCurrency(currency);
                } else {
                    submitCurrency(null);
                }
            }

        });

        // Each entry carries the Currency entity itself as its value, so save can later change
        // that same object.
        for (Currency curr : currencies) {
            Listitem listitem = new Listitem();
            listitem.setValue(curr);
            listitem.setLabel(curr.getCurrencyCode());
            listitem.setParent(currencyList);
        }
        // Brings the text boxes and add button in line with the preselected submit entry.
        submitCurrency(null);

    }

    /**
     * A null argument means "new": all three boxes become empty and addCurrency is disabled. A
     * Currency fills the boxes from its code, name and description and enables addCurrency, so
     * that button is only clickable while an existing currency is shown.
     */
    private void submitCurrency(Currency currency) {
        boolean submit = currency == null;
        txtCurrencyCode.setText(submit ? "" : currency.getCurrencyCode());
        txtCurrencyName.setText(submit ? "" : currency.getCurrencyName());
        txtCurrencyDescription.setText(submit ? "" : currency.getDescription());
        addCurrency.setDisabled(submit);
    }

    /**
     * Blanks the form directly and reselects the submit entry, so the next save creates a new
     * currency instead of changing the one shown before.
     */
    public void onClick$addCurrency() {
        submitCurrency(null);
        submitCurrency.setSelected(true);
    }

    /**
     * The three checks run in order and stop at the first empty box, and all three show the same
     * label. The check is String.isEmpty, so a box holding only spaces passes.
     */
    public void onClick$btnSave() {
        try {
            if (txtCurrencyCode.getValue().isEmpty()) {
                Messagebox
                        .show(CommonFns
                                .getLabel("va.coregistration.manage.co.account.label.fill.contact.number"),
                                CommonFns.getLabel("va.common.error"), Messagebox.OK,
                                "z-msgbox z-msgbox-exclamation");
            } else if (txtCurrencyName.getValue().isEmpty()) {
                Messagebox
                        .show(CommonFns
                                .getLabel("va.coregistration.manage.co.account.label.fill.contact.number"),
                                CommonFns.getLabel("va.common.error"), Messagebox.OK,
                                "z-msgbox z-msgbox-exclamation");
            } else if (txtCurrencyDescription.getValue().isEmpty()) {
                Messagebox
                        .show(CommonFns
                                .getLabel("va.coregistration.manage.co.account.label.fill.contact.number"),
                                CommonFns.getLabel("va.common.error"), Messagebox.OK,
                                "z-msgbox z-msgbox-exclamation");
            } else {
                Currency currency = null;
                // The submit entry means a fresh Currency is built. Any other selection changes
                // the entity the list item already holds.
                if (currencyList.getSelectedItem().equals(submitCurrency)) {
                    currency = new Currency();
                    currency.setCurrencyCode(txtCurrencyCode.getValue());
                    currency.setCurrencyName(txtCurrencyName.getValue());
                    currency.setDescription(txtCurrencyDescription.getValue());
                    currencyService.save(currency);
                } else {
                    // The entity is changed in place before save, so the object in the list item
                    // keeps the typed values even if save throws.
                    currency = currencyList.getSelectedItem()
                            .getValue();
                    currency.setCurrencyCode(txtCurrencyCode.getValue());
                    currency.setCurrencyName(txtCurrencyName.getValue());
                    currency.setDescription(txtCurrencyDescription.getValue());
                    currencyService.save(currency);
                }
                // The window closes only when save returns normally. If save throws, the error is
                // logged and shown, and the window stays open.
                winCurrencyManage.detach();
            }
        } catch (Exception e) {
            // Any failure from validation dialogs, entity updates or save ends here; the exception
            // is logged and a generic failure box is shown.
            logger.error(e);
            Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
        }

    }
}
