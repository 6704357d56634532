/*
 * Backs the page for adding a transaction type. Save checks the three textboxes, then the
 * characters of the code, then whether the code is already taken, and stops at the first failure
 * with a single exclamation box. Only when every check passes does it build and save a new
 * TransactionType, log an activity for the admin captured in doAfterCompose, confirm and return to
 * the search page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class TransactionTypeAddComposer extends CommonComposer {

    private static final long serialVersionUID = -1931308558283483370L;
    private static final Logger logger = Logger.getLogger(TransactionTypeAddComposer.class);
    
    private Window winTransactionTypeAdd;
    
    private Textbox txtTransactionTypeCode;
    private Textbox txtTransactionTypeName;
    private Textbox txtTransactionTypeDescription;
    
    private TransactionTypeService transactionTypeService;
    private ActivityService activityService;
	private User admin;
    
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		admin = ContextHelper.getUser();
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
	}

    public void onClick$btnSave(){
    	try {
			// Each blank check trims first, so input of only spaces counts as empty. The order of
			// the checks decides which message appears when several fields are missing.
			if (txtTransactionTypeCode.getValue().trim().isEmpty()) {
				Messagebox.show(CommonFns
						.getLabel("va.core.transactiontype.fill.code"), CommonFns
						.getLabel("va.common.error"), Messagebox.OK,
						"z-msgbox z-msgbox-exclamation");
			} else if (txtTransactionTypeName.getValue().trim().isEmpty()) {
				Messagebox.show(CommonFns
						.getLabel("va.core.transactiontype.fill.name"), CommonFns
						.getLabel("va.common.error"), Messagebox.OK,
						"z-msgbox z-msgbox-exclamation");
			} else if (txtTransactionTypeDescription.getValue().trim().isEmpty()) {
				Messagebox.show(CommonFns
						.getLabel("va.core.transactiontype.fill.description"), CommonFns
						.getLabel("va.common.error"), Messagebox.OK,
						"z-msgbox z-msgbox-exclamation");
			} else if (ValidatorUtil.isSpecialCharacterIncluded(txtTransactionTypeCode.getValue().trim())){
				Messagebox.show(CommonFns
						.getLabel("va.core.transactiontype.fill.special.character.code"), CommonFns
						.getLabel("va.common.error"), Messagebox.OK,
						"z-msgbox z-msgbox-exclamation");
			} else if(transactionTypeService.getTransactionTypeByTransactionTypeCode(txtTransactionTypeCode.getValue()) != null) {
				Messagebox.show(CommonFns
						.getLabel("va.core.transactiontype.fill.transaction.code.already.exists"), CommonFns
						.getLabel("va.common.error"), Messagebox.OK,
						"z-msgbox z-msgbox-exclamation");
			} else {
				TransactionType transactionType = new TransactionType();
				// All three fields are stored as typed; the trimming above served only the checks.
				transactionType.setTransTypeCode(txtTransactionTypeCode.getValue());
				transactionType.setTransTypeName(txtTransactionTypeName.getValue());
				transactionType.setTransTypeDesc(txtTransactionTypeDescription.getValue());
				transactionTypeService.saveTransactionType(transactionType);
				
				// Logged only after the save returns. A BusinessException from the save skips this
				// log, the success box and the navigation, so the page stays open with the input
				// kept.
				activityService.createActivity(admin.getLoginId(), "Code : " +transactionType.getTransTypeCode(),"TRANSACTION TYPE MANAGEMENT", "Admin add "  +transactionType.getTransTypeCode(), "APPROVE", "SETTLED" , "");
				
				Messagebox.show(CommonFns.getLabel("va.core.transactiontype.message.save"), CommonFns
						.getLabel("va.common.success"), Messagebox.OK,
						"z-msgbox z-msgbox-information");
				
				navigateTo("~./va/admin/systemsettingmanagement/transactionTypeSearch.zul", null, winTransactionTypeAdd);
			}
		}catch(BusinessException e) { logger.error(e); Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);}
    	 catch (Exception e) {
			// Exceptions other than BusinessException, such as runtime failures during the checks,
			// show the same failure box but go to standard error rather than the logger.
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
    }
    
    public void onClick$btnCancel(){
    	// Leaves without saving, and nothing typed here is kept.
    	navigateTo("~./va/admin/systemsettingmanagement/transactionTypeSearch.zul", null, winTransactionTypeAdd);
    }

}
