/*
 * Runs the edit-bank window for a Bank passed in through the composer's arg map under "bank".
 * After compose it fills the fields from that Bank, selects the status whose code matches, and
 * hides each view button whose URL is blank. Uploads store a new image and replace the URL in a
 * label without saving. The view buttons fetch whatever URL a label holds and show it in a modal
 * window. Save checks the fields in order, writes them back into the same Bank object, saves it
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
import draritor.va.core.validator.ValidatorUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.zkoss.image.AImage;
import org.zkoss.io.Files;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BankAccountEditComposer extends CommonComposer {
	
	private Window winBankAccountEdit;
	private Textbox txtBankName;
	private Textbox txtBankFullName;
	private Textbox txtColorCode;
	private Label txtBankLogo; 
	private Label txtBackCard;
	private Button btnViewLogo;
	private Button btnViewBack;
	private User admin;
	private Listbox lbStatus;
	
	private BankService bankService;
	private LookupService lookupService;
	private ActivityService activityService;
	private SystemParameterService systemParameterService;
	/**
	 * The object received through arg; Save changes it in place, so its creation fields are kept
	 * and only the last-update fields change.
	 */
	private Bank bank;
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		bankService = (BankService) SpringUtil.getBean("bankService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		admin = ContextHelper.getUser();
		// The opener must pass "bank"; every later step in this method and in Save reads from this
		// object.
		bank = (Bank) arg.get("bank");
		
		List<Lookup> statuses = lookupService.getLookupByLookupGroupCode("STATUS", 0, -1);
		
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(lbStatus);
		// The placeholder is selected first, and a matching status replaces it because the listbox
		// holds one selection; if no STATUS code equals the stored one, the placeholder stays
		// selected and Save asks for a status.
		pleaseSelectStatus.setSelected(true);
		for (Lookup lookup : statuses) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbStatus);
			
			if (bank.getStatus().equals(lookup.getLookupCode())) {
				listitem.setSelected(true);
			}
		}
		
		txtBankName.setValue(bank.getBankName());
		txtBankFullName.setValue(bank.getBankFullName());
		txtColorCode.setValue(bank.getColorcode());
		txtBankLogo.setValue(bank.getUrlLogo());
		txtBackCard.setValue(bank.getUrlBackgroundCard());
		
		// A blank URL leaves nothing to fetch, so the matching view button is hidden from the
		// start.
		if (ValidatorUtil.isBlank(bank.getUrlLogo())) {
			btnViewLogo.setVisible(Boolean.FALSE);
		}
		
		if (ValidatorUtil.isBlank(bank.getUrlBackgroundCard())) {
			btnViewBack.setVisible(Boolean.FALSE);
		}
	}
	
	public void onClick$btnSave() throws Exception{
		// Unlike the add window, values are checked and stored without trimming and without the
		// double-space rule, so a name of only spaces passes here.
		if (txtBankName.getValue().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.name"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtBankFullName.getValue().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.full.name"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtColorCode.getValue().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.color.code"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (txtBankLogo.getValue().isEmpty()) {
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.bank.logo"), 
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else if (lbStatus.getSelectedItem().getValue() == null){
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.fill.status"),
					CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} else {
			// Fields are copied into the object that came from the search page, not into a new
			// Bank; no activity is recorded for an edit.
			this.bank.setBankName(txtBankName.getValue());
			this.bank.setBankFullName(txtBankFullName.getValue());
			this.bank.setColorcode(txtColorCode.getValue());
			this.bank.setUrlLogo(txtBankLogo.getValue());
			this.bank.setUrlBackgroundCard(txtBackCard.getValue());
			this.bank.setStatus(((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode());
			this.bank.setLastUpdateBy(admin.getUserId());
			this.bank.setLastUpdateDate(new Date());
			
			bankService.saveBank(this.bank);
			
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.bank.edit"),
					CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			
			backToList();
		}
	}
	
	public void onClick$btnCancel() throws Exception{
		backToList();
	}
	
	public void backToList(){
		navigateTo("~./va/admin/systemsettingmanagement/bankAccountSearch.zul", null, winBankAccountEdit);
	}
	
	/**
	 * Same rules as the add window: png, jpg or jpeg only, written to PATH_IMAGE plus a new name
	 * (PATH_IMAGE must end with a separator). The label is set to URLWOI + "/file?name=" +
	 * name, and nothing is saved until Save.
	 */
	public void onUpload$btnBrowseLogo(UploadEvent event) throws InterruptedException, BusinessException, IOException{
		Media media = event.getMedia();
		if (media == null) {
			Messagebox.show("invalid file: " + media, "Error", Messagebox.OK, Messagebox.ERROR);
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
			
			txtBankLogo.setValue(sysParamUrl.getSystemParameterValue() + "/file?name=" + fileName);
		} else
			Messagebox.show("invalid format: " + format, "Error", Messagebox.OK, Messagebox.ERROR);
	}
	
	/**
	 * Same format rules and naming as the logo upload; the new URL goes into the background card
	 * label, while the Bank keeps the old URL until Save runs.
	 */
	public void onUpload$btnBrowseBack(UploadEvent event) throws InterruptedException, BusinessException, IOException{
		Media media = event.getMedia();
		if (media == null) {
			Messagebox.show("invalid file: " + media, "Error", Messagebox.OK, Messagebox.ERROR);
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
	
	public void onClick$btnViewLogo() throws MalformedURLException, IOException{
		// Fetches the image from the URL in the label, which may be a just-uploaded one not yet
		// saved; a malformed URL or a failed read throws before any window is built.
		AImage logo = new AImage(new URL(txtBankLogo.getValue()));
		String template = "~./va/modalPicture.zul";
		Window imgWin = new Window();
		// The modal comes from the template, created with no parent and no arguments; the image is
		// placed in an Hbox added to that window before doModal shows it over the edit page.
		imgWin = (Window) Executions.createComponents(template, null, null);
		Hbox hboxImg = new Hbox();
        
        Image imgKtpModal = new Image();
        imgKtpModal.setContent(logo);
        imgKtpModal.setParent(hboxImg);
        
        hboxImg.setParent(imgWin);
        imgWin.doModal();
	}
	
	public void onClick$btnViewBack() throws MalformedURLException, IOException{
		// Same steps as viewing the logo, reading the background card label instead.
		AImage backCard = new AImage(new URL(txtBackCard.getValue()));
		String template = "~./va/modalPicture.zul";
		Window imgWin = new Window();
		imgWin = (Window) Executions.createComponents(template, null, null);
		Hbox hboxImg = new Hbox();
        
        Image imgKtpModal = new Image();
        imgKtpModal.setContent(backCard);
        imgKtpModal.setParent(hboxImg);
        
        hboxImg.setParent(imgWin);
        imgWin.doModal();
	}
}
