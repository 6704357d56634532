/*
 * Backs the form for editing an existing bank FAQ, which arrives in the page arguments under
 * "bankFaq", the key the search page's Edit button uses. It builds the same bank list as the add
 * form, a placeholder followed by banks sorted by name, preselects the FAQ's current bank, and
 * fills both text boxes. On save it applies the same three checks in the same order, writes the
 * changes into that FAQ object and saves it, then returns to the search page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.BankFaq;
import draritor.va.core.service.BankFaqService;
import draritor.va.core.service.BankService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BankFaqEditComposer extends CommonComposer {

	private Window winBankFaqEdit;
	private Textbox txtHeader;
	private Textbox txtContent;
	private Listbox lbBank;
	
	private BankFaqService bankFaqService;
	private BankService bankService;
	private BankFaq bankFaq;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.bankService = (BankService) SpringUtil.getBean("bankService");
		this.bankFaqService = (BankFaqService) SpringUtil.getBean("BankFaqService");

		bankFaq = (BankFaq) arg.get("bankFaq");
		List<Bank> bankList = this.bankService.getAllBanks();
		
		// Unlike the add form, this placeholder is not selected, so the FAQ's own bank, chosen in
		// the loop below, is the initial selection.
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbBank);
		
		Collections.sort(bankList, new Comparator<Bank>() {
			@Override
			public int compare(Bank o1, Bank o2) {
				return o1.getBankName().compareToIgnoreCase(o2.getBankName());
			}
		});
		
		bankList.forEach((bank) -> {
			Listitem listitem = new Listitem();
			listitem.setValue(bank);
			listitem.setLabel(bank.getBankName());
			listitem.setParent(lbBank);
			// Banks are matched by id with equals rather than by object identity, so a Bank loaded
			// by getAllBanks still matches the FAQ's own Bank object.
			if(bank.getBankId().equals(bankFaq.getBank().getBankId())) {
				listitem.setSelected(true);
			}
		});
		
		// Filling the text boxes after the list is built means the form opens showing the FAQ's
		// current values.
		txtContent.setValue(bankFaq.getContent());
		txtHeader.setValue(bankFaq.getHeader());
	}
	
	public void onClick$btnSave() throws Exception {
		if(txtHeader.getValue().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank-faq.fill.header"),
					CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} else if(txtContent.getValue().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank-faq.fill.content"),
					CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} else if(lbBank.getSelectedItem().getValue() == null) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank-faq.select.bank-name"),
					CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} else {
			// Fields are written onto the FAQ passed in, not onto a new BankFaq as in the add
			// form, and that same object is handed to save().
			bankFaq.setHeader(txtHeader.getValue());
			bankFaq.setContent(txtContent.getValue());
			bankFaq.setBank(lbBank.getSelectedItem().getValue());
			this.bankFaqService.save(bankFaq);
			
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank-faq.message.saved"),
					CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
			
			backToList();
		}
	}
	
	public void onClick$btnCancel() throws Exception {
		backToList();
	}
	
	public void backToList() {
		// Both Cancel and a successful save return to the search page without arguments.
		navigateTo("~./va/admin/systemsettingmanagement/bankFaqSearch.zul", null, winBankFaqEdit);
	}
	
}
