/*
 * Backs the edit page for a transaction type passed under the transactionType argument.
 * doAfterCompose fills the three textboxes from that object and disables the code box. Save runs
 * the same blank and special-character checks as the add page, then looks the code up and rejects
 * it only when it belongs to a different record, so the record's own code passes. On success it
 * copies the fields into the passed object, updates it, logs an activity, confirms and returns to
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

public class TransactionTypeEditComposer extends CommonComposer {

    private static final long serialVersionUID = -1217188888650796133L;
    private static final Logger logger = Logger
	    .getLogger(TransactionTypeEditComposer.class);
    private Window winTransactionTypeEdit;

    private Textbox txtTransactionTypeCode;
    private Textbox txtTransactionTypeName;
    private Textbox txtTransactionTypeDescription;

    private TransactionType transactionType;
    private TransactionTypeService transactionTypeService;
    
    private ActivityService activityService;
	private User admin;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		admin = ContextHelper.getUser();
		// The argument must be present, because the setValue calls below read it right away.
		transactionType = (TransactionType) arg.get("transactionType");
		transactionTypeService = (TransactionTypeService) SpringUtil
				.getBean("transactionTypeService");
		txtTransactionTypeCode.setValue(transactionType.getTransTypeCode());
		txtTransactionTypeName.setValue(transactionType.getTransTypeName());
		txtTransactionTypeDescription.setValue(transactionType
				.getTransTypeDesc());
		// With the code box disabled, its value stays as loaded here, so the code checks below
		// test the existing code.
		txtTransactionTypeCode.setDisabled(true);
		activityService = (ActivityService) SpringUtil
				.getBean("activityService");
		
	}

    public void onClick$btnSave() {
	try {
	    // The checks run in order and only the first failure is shown. Blank means empty after
	    // trimming.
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
	    } else if (txtTransactionTypeDescription.getValue().trim()
		    .isEmpty()) {
		Messagebox
			.show(CommonFns
				.getLabel("va.core.transactiontype.fill.description"),
				CommonFns.getLabel("va.common.error"),
				Messagebox.OK, "z-msgbox z-msgbox-exclamation");
	    } else if (ValidatorUtil.isSpecialCharacterIncluded(txtTransactionTypeCode.getValue().trim())){
			Messagebox.show(CommonFns
					.getLabel("va.core.transactiontype.fill.special.character.code"), CommonFns
					.getLabel("va.common.error"), Messagebox.OK,
					"z-msgbox z-msgbox-exclamation");
		}else {
		TransactionType exTransactionType = transactionTypeService.getTransactionTypeByTransactionTypeCode(txtTransactionTypeCode.getValue());
		// A hit with the same id is the record itself and is allowed; a hit with another id means
		// the code belongs to another type. For example, editing id 5 proceeds when the lookup
		// returns id 5 and is rejected when it returns id 7.
		if (exTransactionType != null && !exTransactionType.getTransTypeId().equals(transactionType.getTransTypeId())) {
			System.out.println(exTransactionType.getTransTypeId());
			System.out.println(transactionType.getTransTypeId());
			Messagebox
			.show(CommonFns
				.getLabel("va.core.transactiontype.fill.transaction.code.already.exists"),
				CommonFns.getLabel("va.common.error"),
				Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			System.out.println("---masuk---");
		} else {
			// The fields are written into the object from the arguments before the update, so if
			// the update throws, that object already holds the edited values.
			transactionType.setTransTypeCode(txtTransactionTypeCode
					.getValue());
			transactionType.setTransTypeName(txtTransactionTypeName
					.getValue());
			transactionType
					.setTransTypeDesc(txtTransactionTypeDescription
							.getValue());
			transactionTypeService.updateTransactionType(transactionType);
			
			// Logged only after the update returns, using the admin captured at compose time.
			activityService.createActivity(admin.getLoginId(), "Code : " +transactionType.getTransTypeCode(),"TRANSACTION TYPE MANAGEMENT", "Admin editted "  +transactionType.getTransTypeCode(), "APPROVE", "SETTLED" , "");
			
			Messagebox.show(
					CommonFns.getLabel("va.core.transactiontype.message.edit"),
					CommonFns.getLabel("va.common.success"), Messagebox.OK,
					"z-msgbox z-msgbox-information");
			
			navigateTo("~./va/admin/systemsettingmanagement/transactionTypeSearch.zul",
					null, winTransactionTypeEdit);
		}
	    }
	} catch (BusinessException e) {
	    logger.error(e);
	    Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
	} catch (Exception e) {
	    // Exceptions other than BusinessException show the same failure box but are printed to
	    // standard error instead of the logger.
	    e.printStackTrace();
	    Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
	}
    }

    public void onClick$btnCancel() {
	// Returns without saving. The passed object changes only once save has passed every check.
	navigateTo(
		"~./va/admin/systemsettingmanagement/transactionTypeSearch.zul",
		null, winTransactionTypeEdit);
    }

}
