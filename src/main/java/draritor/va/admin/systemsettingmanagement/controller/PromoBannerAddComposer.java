/*
 * Backs the form for adding a promo banner. doAfterCompose fills the category and status
 * listboxes, an upload keeps the chosen image's bytes, and the save handler checks the inputs,
 * builds a PromoBanner and stores it through PromoBannerService. The uploaded bytes stay in
 * photoIcon between the upload and save events, so a save without an upload stores a banner with
 * no photo. After a successful save, or on cancel, the page moves to the promo and news search
 * page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.PromoBanner;
import draritor.va.core.entity.User;
import draritor.va.core.service.PromoBannerService;
import draritor.va.core.service.exception.BusinessException;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class PromoBannerAddComposer extends CommonComposer {

	
	private Window promoBannerSearch;
	private static final Logger logger = Logger.getLogger(PromoBannerAddComposer.class);
	private PromoBannerService promoBannerService;
	private Window winPromoBannerAdd;
	private Textbox txtBannerName;
	private Listbox lbCategory;
	private Textbox txtContent;
	private Listbox lbStatus;
	/**
	 * Image bytes from the last upload; null until a file is uploaded, and replaced by each later
	 * upload.
	 */
	private byte[] photoIcon;
	private Label lbPhotoDir;
	private Row rowPhotoIcon;
	private User user;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		user =ContextHelper.getUser();
		promoBannerService = (PromoBannerService) SpringUtil.getBean("promoBannerService");
		
		// Each listbox starts with a selected "please select" item whose value is null; that null
		// value is how onClick$btnSave tells that nothing was chosen.
		Listitem pleaseSelectCategory = new Listitem();
		pleaseSelectCategory.setValue(null);
		pleaseSelectCategory.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCategory.setParent(lbCategory);
		pleaseSelectCategory.setSelected(true);
		
		
		for (String val : getListCategory()) {
			Listitem listitem = new Listitem();
			listitem.setValue(val);
			// The stored value is the code, such as "B", while the label is its display name,
			// "Category B".
			listitem.setLabel(convertCategory(val));
			listitem.setParent(lbCategory);
			listitem.setSelected(false);
		}
		
		Listitem pleaseSelectStatus = new Listitem();
		pleaseSelectStatus.setValue(null);
		pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectStatus.setParent(lbStatus);
		pleaseSelectStatus.setSelected(true);
		
		
		for (String val : getListStatus()) {
			Listitem listitem = new Listitem();
			listitem.setValue(val);
			// Status items use the same text for value and label; getStatus later turns the chosen
			// value into a boolean.
			listitem.setLabel(val);
			listitem.setParent(lbStatus);
			listitem.setSelected(false);
		}
	}
	
	public void onUpload$btnBrowsePhoto(UploadEvent event) throws InterruptedException {
 
		Media media = event.getMedia();
 
		if (media == null) {

			Messagebox.show("invalid file : " + media, "Error", Messagebox.OK, Messagebox.ERROR);
			return;

		}
 
		// Only the uploaded file's name is used: getAbsolutePath resolves it against the server's
		// working directory, so the label shows that path and not the file's location on the
		// client.
		File myFile = new File(media.getName());
		lbPhotoDir.setValue(myFile.getAbsolutePath());
		photoIcon = media.getByteData();
	}
	

	
	public List<String> getListCategory() {
		List<String> categories = new ArrayList<String>();

		categories.add("A");
		categories.add("B");
		categories.add("C");

		return categories;
	}
	
	/**
	 * Matches case-insensitively, so "a" also gives "Category A"; any other value gives "Custom
	 * Category".
	 */
	public String convertCategory(String val) {
		if(val.equalsIgnoreCase("A")) {
			return "Category A";
		}else 
		if(val.equalsIgnoreCase("B")) {
			return "Category B";
		} else
		if(val.equalsIgnoreCase("C")) {
			return "Category C";
		}
		else{
			return "Custom Category";
		}
	}
	
	public List<String> getListStatus() {
		List<String> statuses = new ArrayList<String>();

		statuses.add("Active");
		statuses.add("Inactive");

		return statuses;
	}
	/**
	 * Checks run in a fixed order (name, category, content, status), and the first failing check
	 * shows its message without saving. Only when all pass is the banner built, with creation date
	 * set to now, the creator taken from the current user and the uploaded bytes as its photo.
	 */
	public void onClick$btnSave() throws BusinessException, InterruptedException {
		if (txtBannerName.getValue().isEmpty()) {
			showError(CommonFns.getLabel("va.systemsettingmanagement.pn.not.empty"));
			return;
		} else if (lbCategory.getSelectedItem() == null || lbCategory.getSelectedItem().getValue() == null) {
			showError(CommonFns.getLabel("va.systemsettingmanagement.pn.not.null.category"));
		}else if (txtContent.getValue() == null || txtContent.getValue().isEmpty()) {
			showError(CommonFns.getLabel("va.systemsettingmanagement.pn.not.empty"));
			return;
		} else if (lbStatus == null || lbStatus.getSelectedItem() == null || lbStatus.getSelectedItem().getValue() == null) {
			showError(CommonFns.getLabel("va.systemsettingmanagement.pn.not.null.status"));
		}else {
			PromoBanner promoBanner = new PromoBanner();
			promoBanner.setCreatedDate(new Date());
			promoBanner.setTitle(txtBannerName.getValue());
			promoBanner.setCategory(lbCategory.getSelectedItem().getValue());
			promoBanner.setStatus(getStatus(lbStatus.getSelectedItem().getValue()));
			promoBanner.setContents(txtContent.getValue());
			promoBanner.setCreatedBy(ContextHelper.getUser().getUserId());
			promoBanner.setPhotoBanner(photoIcon);
			
			promoBannerService.save(promoBanner);
			
			Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.pn.message.save.banner"),
					CommonFns.getLabel("va.common.success"), Messagebox.OK,
					"z-msgbox z-msgbox-information");
			
			// Leaves the form for the search page only after the save has returned and the success
			// message has been shown.
			navigateTo("~./va/admin/systemsettingmanagement/promoAndNewsSearch.zul", null, winPromoBannerAdd);

		}
	
	}
	public void onClick$btnCancel() throws BusinessException {
		navigateTo("~./va/admin/systemsettingmanagement/promoAndNewsSearch.zul", null, winPromoBannerAdd);
	}
	
	/**
	 * Shows a validation message in an exclamation-style box titled with the common error label.
	 */
	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), 
				Messagebox.OK, "z-msgbox z-msgbox-exclamation");
	}
	
	private String getCurrentTime() {
		Date date = new Date();
		DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentTime = sdf.format(date);

		return currentTime;
	}
	/**
	 * Maps the chosen status text to the stored flag: "Active" in any letter case gives true, and
	 * anything else, including "Inactive", gives false.
	 */
	public boolean getStatus(String status) {
		if(status.equalsIgnoreCase("active")) {
			return true;
		}else {
			return false;
		}
	}
	
	
}
