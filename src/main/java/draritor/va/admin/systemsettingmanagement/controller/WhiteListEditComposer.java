/*
 * Runs the screen for editing a whitelist entry chosen on the search page. It reloads the stored
 * entry by id and shows the organization and type as fixed labels, with the IP address and
 * description in editable boxes. Save rejects blank text, copies only those two fields onto the
 * reloaded copy with the update date and user, saves it and returns to the search page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.constant.TransactionConstant;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.User;
import draritor.va.core.entity.WhiteList;
import draritor.va.core.service.WhiteListService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class WhiteListEditComposer extends CommonComposer{
	
	/**
	 * whiteList is the object passed in and is only used to fill the screen; before is the stored
	 * copy reloaded by id, and it is the one that gets saved.
	 */
	private WhiteList whiteList, before;
	private WhiteListService whiteListService;
	private User user;
	private Label lbconame;
	private Label lbtype;
	private Textbox ipAddress;
	private Textbox description;
	private Window winWhiteListEdit;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		// Precondition: the caller passes the entry under "whiteList", as the search page's Edit
		// button does; a missing entry makes the id lookup below fail.
		whiteList = (WhiteList)arg.get("whiteList");
		
		whiteListService = (WhiteListService) SpringUtil.getBean("whiteListService");		
		// Saving this reloaded copy keeps the stored values of every field the screen does not
		// edit.
		before = whiteListService.findOneById(whiteList.getWhitelistId());
		
		user = ContextHelper.getUser();
		
		// Shows "-" when the entry has no organization.
		lbconame.setValue(whiteList.getOrganization()!=null?whiteList.getOrganization().getName():"-");
		ipAddress.setValue(whiteList.getIpAddress());
		description.setValue(whiteList.getDescription());
		
		// Same code-to-label map as the search page; a code not listed here shows an empty label.
		Map<Long, String>typeConstant = new HashMap<Long, String>();
        typeConstant.put(TransactionConstant.SCP_TYPE, "SCP TYPE");
        typeConstant.put(TransactionConstant.NONSCP_TYPE, "NON SCP TYPE");
        typeConstant.put(TransactionConstant.OTHER_TYPE, "OTHER TYPE");
		lbtype.setValue(typeConstant.get(whiteList.getType()));
	}
	
	public void onClick$btnCancel() throws BusinessException {
       navigateTo("~./va/admin/systemsettingmanagement/whiteListSearch.zul", null, winWhiteListEdit);
	}

	public void onClick$btnSave() throws BusinessException {
		// A whitespace-only value such as "  " trims to "" and is rejected.
		if (ipAddress.getValue().isEmpty() || ipAddress.getValue().trim().equals("")) {
			String msg = CommonFns.getLabel("va.admin.systemsettingmanagement.whitelist.validation.ip.address");
			showError(msg);
		}
		else if (description.getValue().isEmpty() || description.getValue().trim().equals("")) {
			String msg = CommonFns.getLabel("va.admin.systemsettingmanagement.whitelist.validation.description");
			showError(msg);
		}
		else {
			// Values are stored as typed, untrimmed; organization and type cannot be changed here.
			before.setIpAddress(ipAddress.getValue());
			before.setDescription(description.getValue());
			before.setLastUpdateDate(new Date());
			before.setLastUpdateBy(user.getUserId());
			
			whiteListService.save(before);
			Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.whitelist.message.save"),  CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			navigateTo("~./va/admin/systemsettingmanagement/whiteListSearch.zul", null, winWhiteListEdit);
		}
	}

	@SuppressWarnings("deprecation")
	private void showError(String message) {
		Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
	}
}
