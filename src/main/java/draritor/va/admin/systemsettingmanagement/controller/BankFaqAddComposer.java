/*
 * Backs the form for adding a bank FAQ. It fills the bank list with a placeholder followed by all
 * banks sorted by name. On save it checks the header, the content and the bank in that order, then
 * stores a new FAQ and returns to the FAQ search page. Cancel returns to that page without saving.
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

public class BankFaqAddComposer extends CommonComposer {

	private Window winBankFaqAdd;
	private Textbox txtHeader;
	private Textbox txtContent;
	private Listbox lbBank;
	
	private BankFaqService bankFaqService;
	private BankService bankService;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.bankService = (BankService) SpringUtil.getBean("bankService");
		this.bankFaqService = (BankFaqService) SpringUtil.getBean("BankFaqService");
		
		List<Bank> bankList = this.bankService.getAllBanks();
		
		// The placeholder holds a null value and is selected by default; the save check treats a
		// null value as no bank chosen.
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbBank);
		pleaseSelect.setSelected(true);
		
		Collections.sort(bankList, new Comparator<Bank>() {
			@Override
			public int compare(Bank o1, Bank o2) {
				// Sorts by name ignoring case, so "abc" comes before "Bcd", although plain
				// compareTo would put "Bcd" first because 'B' sorts before 'a'. Names that differ
				// only in case keep their service order, since Collections.sort is stable.
				return o1.getBankName().compareToIgnoreCase(o2.getBankName());
			}
		});
		
		bankList.forEach((bank) -> {
			Listitem listitem = new Listitem();
			listitem.setValue(bank);
			listitem.setLabel(bank.getBankName());
			listitem.setParent(lbBank);
		});
		
	}
	
	/**
	 * Only the first failed check is reported, so an empty header hides a missing content or bank.
	 * isEmpty accepts text made only of spaces.
	 */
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
			BankFaq bankFaq = new BankFaq();
			bankFaq.setHeader(txtHeader.getValue());
			bankFaq.setContent(txtContent.getValue());
			// The selected item's value is the Bank object attached when the list was built.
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
		navigateTo("~./va/admin/systemsettingmanagement/bankFaqSearch.zul", null, winBankFaqAdd);
	}
	
}
