/*
 * Runs the add-bank window: after compose it fetches the service beans and the current user, then
 * fills the status list with a null placeholder followed by the STATUS lookups. Each upload
 * handler stores an image under a new name and puts its URL into a label. Save reads those labels,
 * so a logo must be uploaded before Save can pass. Save checks the fields in a fixed order and
 * shows only the first failure; when all pass it builds a new Bank, saves it, records an activity
 * and returns to the search page, as Cancel also does.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.SystemParameter;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.zkoss.io.Files;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BankAccountAddComposer extends CommonComposer {

	private Window winBankAccountAdd;
	private Textbox txtBankName;
	private Textbox txtBankFullName;
	private Textbox txtColorCode;
	/**
	 * Holds the logo URL written by onUpload$btnBrowseLogo rather than typed text; Save rejects
	 * the form while it is empty.
	 */
	private Label txtBankLogo; 
	/**
	 * Holds the background card URL from onUpload$btnBrowseBack; unlike the logo, Save does not
	 * require it and stores it even when empty.
	 */
	private Label txtBackCard;
	private User admin;
	private Listbox lbStatus;
	
	private BankService bankService;
	private LookupService lookupService;
	private ActivityService activityService;
	private SystemParameterService systemParameterService;
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		bankService = (BankService) SpringUtil.getBean("bankService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		admin = ContextHelper.getUser();
		
		List<Lookup> statuses = lookupService.getLookupByLookupGroupCode("STATUS", 0, -1);
		
		// The placeholder carries a null value and starts selected, so Save's null check catches a
		// status the user never picked.
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(lbStatus);
		pleaseSelectStatus.setSelected(true);
		for (Lookup lookup : statuses) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbStatus);
		}
	}
	
	public void onClick$btnSave() throws Exception{
		// Required fields are checked on trimmed text, so a name of only spaces counts as empty;
		// each branch ends the handler, so one click reports one problem.
		if (txtBankName.getValue().trim().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.name"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtBankFullName.getValue().trim().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.full.name"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtColorCode.getValue().trim().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.color.code"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtBankLogo.getValue().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.bank.logo"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (lbStatus.getSelectedItem().getValue() == null){
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.status"),
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtBankName.getValue().matches(".*  .*")){
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.multiple.space.name"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtBankFullName.getValue().matches(".*  .*")){
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.multiple.space.full.name"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtColorCode.getValue().matches(".*  .*")){
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.multiple.space.color.code"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else {
			// Text fields are stored trimmed and the URLs as the uploads set them; creator and
			// last updater are both the logged-in user.
			Bank bank = new Bank();
			bank.setBankName(txtBankName.getValue().trim());
			bank.setBankFullName(txtBankFullName.getValue().trim());
			bank.setColorcode(txtColorCode.getValue().trim());
			bank.setUrlLogo(txtBankLogo.getValue());
			bank.setUrlBackgroundCard(txtBackCard.getValue());
			// The placeholder was ruled out above, so the selected value here is a Lookup, and its
			// code is what gets stored.
			bank.setStatus(((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode());
			bank.setCreatedBy(admin.getUserId());
			bank.setCreatedDate(new Date());
			bank.setLastUpdateBy(admin.getUserId());
			bank.setLastUpdateDate(new Date());
			
			bankService.saveBank(bank);
			
			// Recorded only after saveBank returns; if saving throws, no activity is written and
			// the window does not navigate away.
			activityService.createActivity(admin.getLoginId(), "Name : " + bank.getBankName(), "BANK MANAGEMENT", "Admin add " + bank.getBankName(), "APPROVE", "SETTLED", "");
			
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.add"),
					CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			
			backToList();
		}
	}
	
	public void onClick$btnCancel() throws Exception{
		backToList();
	}
	
	/**
	 * Shared by Save and Cancel; it passes no arguments, so the search page receives nothing from
	 * this window.
	 */
	public void backToList(){
		navigateTo("~./va/admin/systemsettingmanagement/bankAccountSearch.zul", null, winBankAccountAdd);
	}
	
	/**
	 * Accepts png, jpg or jpeg by the media's reported format, compared in lower case. The file is
	 * written into the PATH_IMAGE directory by plain string concatenation, so that value must end
	 * with a separator: "/img/" + "<random>.png" gives "/img/<random>.png". Each upload gets a name
	 * of its own, whatever the uploaded file was called.
	 */
	public void onUpload$btnBrowseLogo(UploadEvent event) throws InterruptedException, BusinessException, IOException{
		Media media = event.getMedia();
		if (media == null) {
			Messagebox.show("invalid file : " + media, "Error", Messagebox.OK, Messagebox.ERROR);
			return;
		}
		
		String format = media.getFormat().toLowerCase();
		if (format.equals("png") || format.equals("jpg") || format.equals("jpeg")){
			SystemParameter sysParam = systemParameterService.getSystemParameterByCode("PATH_IMAGE");
			SystemParameter sysParamUrl = systemParameterService.getSystemParameterByCode("URLWOI");
			
			// a new name with the checked format as extension, so no other bank's file is overwritten
			String fileName = UUID.randomUUID() + "." + format;
			String path = sysParam.getSystemParameterValue() + fileName;
			
			File dest = new File(path);
			// If the copy throws, the exception leaves the handler before the label is set, so
			// Save still sees the previous value.
			Files.copy(dest, media.getStreamData());
			
			// With URLWOI "<base>" and name "<id>.png" the label becomes
			// "<base>/file?name=<id>.png", which is the value Save stores.
			txtBankLogo.setValue(sysParamUrl.getSystemParameterValue() + "/file?name=" + fileName);
		} else
			Messagebox.show("invalid format: " + format, "Error", Messagebox.OK, Messagebox.ERROR);
	}
	
	/**
	 * Same steps and format rules as the logo upload, but the resulting URL goes to the background
	 * card label, which Save treats as optional.
	 */
	public void onUpload$btnBrowseBack(UploadEvent event) throws InterruptedException, BusinessException, IOException{
		Media media = event.getMedia();
		if (media == null) {
			Messagebox.show("invalid file : " + media, "Error", Messagebox.OK, Messagebox.ERROR);
			return;
		}
		
		String format = media.getFormat().toLowerCase();
		if (format.equals("png") || format.equals("jpg") || format.equals("jpeg")){
			SystemParameter sysParam = systemParameterService.getSystemParameterByCode("PATH_IMAGE");
			SystemParameter sysParamUrl = systemParameterService.getSystemParameterByCode("URLWOI");
			
			// a new name with the checked format as extension, so no other bank's file is overwritten
			String fileName = UUID.randomUUID() + "." + format;
			String path = sysParam.getSystemParameterValue() + fileName;
			
			File dest = new File(path);
			Files.copy(dest, media.getStreamData());
			
			txtBackCard.setValue(sysParamUrl.getSystemParameterValue() + "/file?name=" + fileName);
		} else
			Messagebox.show("invalid format: " + format, "Error", Messagebox.OK, Messagebox.ERROR);
	}
}
