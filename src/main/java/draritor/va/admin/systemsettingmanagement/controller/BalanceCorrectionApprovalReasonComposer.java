/*
 * Records the rejection of a balance correction request, using the reason typed into the popup.
 * doAfterCompose takes the logged-in user and the request from the popup arguments under
 * "balanceCorr", and closes the window if that fails. onClick$btnSave marks the request as
 * rejected, stores the reason as its remarks and clears its step so no approval step picks it up.
 * It then saves the request and closes the popup.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.BalanceCorrection;
import draritor.va.core.entity.User;
import draritor.va.core.service.BalanceCorrectionService;
import draritor.va.core.service.SystemParameterService;

import java.util.Date;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BalanceCorrectionApprovalReasonComposer extends CommonComposer {
	/**
	 * @Description	serialVersionUID
	 */
	private static final long serialVersionUID = 5616834266912105817L;
	private static final Logger logger = Logger.getLogger(BalanceCorrectionApprovalReasonComposer.class);
	private Window winBalanceCorrApprovalManage;
	private Window winIdentificationApproval;
	private Textbox txtReason;
	
	/**
	 * Logged-in user; it is recorded as the one who last updated the request.
	 */
	private User admin;
	private SystemParameterService systemParameterService;
	private BalanceCorrectionService balanceCorrectionService;
	/**
	 * Request passed in by the opener; it is changed in place and saved.
	 */
	private BalanceCorrection balanceCorr;
	
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		try {
			admin = ContextHelper.getUser();
			systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
			balanceCorrectionService = (BalanceCorrectionService) SpringUtil.getBean("balanceCorrectionService");
			balanceCorr = (BalanceCorrection) arg.get("balanceCorr");
		} catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
			winBalanceCorrApprovalManage.detach();
		}
	}

	public void onClick$btnSave() throws InterruptedException {
		try {		
			
			balanceCorr.setStatus("REJECT");
			// The reason replaces any earlier remarks on the request.
			balanceCorr.setRemarks(txtReason.getValue());
			balanceCorr.setLastUpdateBy(admin.getUserId());
			balanceCorr.setLastUpdateDate(new Date());
			// An empty step leaves the request at no approval stage, as after FINANCE approval.
			balanceCorr.setStep("");
			balanceCorrectionService.save(balanceCorr);

			Messagebox.show("Your data has been saved", CommonFns.getLabel("va.common.success"), Messagebox.OK,
					Messagebox.INFORMATION);
			// Closes the popup only after a successful save; on failure the error is shown and the
			// popup stays open.
			Events.postEvent("onClose", winBalanceCorrApprovalManage, null);
		} catch (Exception e) {
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
			logger.error(e.getMessage(), e);
		}
	}
}
