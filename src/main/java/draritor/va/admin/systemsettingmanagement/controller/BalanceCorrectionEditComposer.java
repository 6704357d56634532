/*
 * Backs the balance correction popup: it shows one member's organization, VA number, name and
 * balance, previews the balance after a signed amount, and records the correction as a pending
 * request. The member arrives as the orgMember argument from the opening grid, and the user's
 * function group decides the step. updateCorrection computes result and correction from the amount
 * box and the deduct radio; the radios and the set button call it for the preview, and save calls
 * it again before validating. Saving stores a BalanceCorrection waiting at the CHECKER step plus
 * an activity entry, and only a MAKER user gets that far.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.BalanceCorrection;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BalanceCorrectionService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BalanceCorrectionEditComposer extends CommonComposer {

	private static final long serialVersionUID = 5616834266912105817L;

	private static final Logger logger = Logger
			.getLogger(BalanceCorrectionEditComposer.class);

	private OrganizationMemberService orgMemberService;

	private SystemParameterService systemParameterService;

	private OrganizationService organizationService;

	private User user;

	private Organization coUser;

	private OrganizationMember orgMember;

	private Label lbCo, lbVaNumber, lbVaName, lbBalanceActual,
			lbBalanceCorrected;

	private Radio deduct, add, correct, topup;
	private Textbox txtCorrection, txtPassword;
	
	/**
	 * Workflow step of the current user: MAKER, CHECKER, FINANCE, or null when the function group
	 * matches none of them.
	 */
	private String step;

	private OrganizationMemberService organizationMemberService;
	private UserPasswordGenerator userPasswordGenerator;

	private TransactionHeaderService transactionHeaderService;

	private OrganizationBankService organizationBankService;

	private ActivityService activityService;
	private BalanceCorrectionService balanceCorrectionService;

	private Window winBalanceCorrectionManage;
	/**
	 * result is the previewed balance after correction and correction the signed amount added to
	 * reach it; both are set by updateCorrection.
	 */
	private BigDecimal result, correction;
	/**
	 * desc is the activity description built during save.
	 */
	private String before,after,desc;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		organizationMemberService = (OrganizationMemberService) SpringUtil
				.getBean("organizationMemberService");

		userPasswordGenerator = (UserPasswordGenerator) SpringUtil
				.getBean("userPasswordGenerator");

		transactionHeaderService = (TransactionHeaderService) SpringUtil
				.getBean("transactionHeaderService");

		activityService = (ActivityService) SpringUtil
				.getBean("activityService");
		
		balanceCorrectionService = (BalanceCorrectionService) SpringUtil
				.getBean("balanceCorrectionService");

		try {

			user = ContextHelper.getUser();
			
			// A missing orgMember argument or function group makes a call below throw, which lands
			// in the catch that shows the error and closes the popup.
			orgMember = (OrganizationMember) arg.get("orgMember");
			
			// the approval step is derived from the user's function group
			if(user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("HELPDESK")||
					user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL")){
				step = "MAKER";
			}else if (user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")) {
				step = "CHECKER";
			}else if (user.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("CO_FIN")) {
				step = "FINANCE";
			}
			
			lbCo.setValue(orgMember.getOrganization().getName());
			lbVaNumber.setValue(orgMember.getMember().getLoginId());
			lbVaName.setValue(orgMember.getMember().getName());
			lbBalanceActual.setValue(FormatterUtil.bigDecimalFormat(orgMember
					.getBalanceSummary()));

		} catch (Exception e) {
			Messagebox.show(e.getMessage(),
					CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
			winBalanceCorrectionManage.detach();

		}

	}

	public void onClick$btnSet() throws Exception {
		// cek correction
		updateCorrection();
	}

	/**
	 * Clicking either operand radio refreshes the preview only once an amount is typed, so an
	 * empty box does not replace the preview with the fill-correction message.
	 */
	public void onClick$deduct() throws Exception {
		// cek correction
		if (txtCorrection.getValue() != null
				&& !(txtCorrection.getValue().isEmpty())) {
			updateCorrection();
		}
	}

	public void onClick$add() throws Exception {
		// cek correction
		if (txtCorrection.getValue() != null
				&& !(txtCorrection.getValue().isEmpty())) {
			updateCorrection();
		}
	}

	/**
	 * Adds the entered amount to the member's loaded balance, negated when deduct is selected and
	 * added as entered otherwise. Any failure, such as an empty or non-numeric amount, shows the
	 * fill-correction message in the preview and returns false; after a failed parse, result holds
	 * the uncorrected balance.
	 */
	private boolean updateCorrection() {
		try {
			result = orgMember.getBalanceSummary();
			// For balance 100.00, amount 25 and deduct selected, the text becomes -25, so
			// correction is -25 and result 75.00.
			result = result.add(correction = new BigDecimal(
					deduct.isSelected() ? "-" + txtCorrection.getValue()
							: txtCorrection.getValue()));
			logger.info(result + " corrected by " + correction);
			lbBalanceCorrected.setValue(FormatterUtil.bigDecimalFormat(result));
		} catch (Exception e) {
			lbBalanceCorrected
					.setValue(CommonFns
							.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.correction"));
			logger.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	public void onClick$btnSave() throws InterruptedException {
		// validate and save data change
		// system admin must use password to validate

		// VA balance must be greater than or equal to zero

		try {
			String pass = txtPassword.getValue();
			// result is recomputed here from the entered amount, so the zero check below applies to
			// the balance after the correction.
			updateCorrection();
			// Checks run in this order and only the first failing one is reported: amount,
			// operand, password, balance, the maker step, then the preview parse.
			if (txtCorrection.getValue().isEmpty()) {
				Messagebox
						.show(CommonFns
								.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.correction"),
								CommonFns.getLabel("va.common.error"),
								Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("label fill correction");
			} else if (!deduct.isSelected() && !add.isSelected()) {
				Messagebox
						.show(CommonFns
								.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.operand"),
								CommonFns.getLabel("va.common.error"),
								Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("label fill operand");
			} else if (ValidatorUtil.isBlank(pass)
					|| !userPasswordGenerator.verify(user, pass)) {
				Messagebox
						.show(CommonFns
								.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.password.invalid"),
								CommonFns.getLabel("va.common.error"),
								Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("label fill password invalid");
			} else if (result.compareTo(BigDecimal.ZERO) < 0) {
				Messagebox
						.show(CommonFns
								.getLabel("va.admin.systemsettingmanagement.correction.message.confirmation.insuffeicient.amount"),
								CommonFns.getLabel("va.common.error"),
								Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("insufficient amount");
			} else if (!"MAKER".equals(step)) {
				Messagebox
						.show(CommonFns
								.getLabel("va.admin.systemsettingmanagement.correction.message.maker.only"),
								CommonFns.getLabel("va.common.error"),
								Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("not a maker");
			} else if (updateCorrection()) {
				BigDecimal balanceBefore = BigDecimal.ZERO;
				OrganizationBank orgBank = null;

				try {
					// The member is reloaded by id so the stored request refers to the member as
					// now returned by the service, not the object passed in when the popup opened.
					orgMember = organizationMemberService
							.getOrganizationMemberById(orgMember
									.getOrganizationMemberId());
					if(step.equals("MAKER")){
						BalanceCorrection balanceCorr = new BalanceCorrection();
						// The request is stored one step ahead, waiting for CHECKER, with status
						// PENDING.
						balanceCorr.setStep("CHECKER");
						balanceCorr.setStepBy(user.getLoginId());
						balanceCorr.setLastUpdateDate(new Date());
						balanceCorr.setCreatedDate(new Date());
						balanceCorr.setCreatedBy(user.getUserId());
						balanceCorr.setLastUpdateBy(user.getUserId());
						balanceCorr.setOrganizationMember(orgMember);
						balanceCorr.setAccount(orgMember.getMember().getLoginId());
						// The amount is stored unsigned; whether it adds or deducts is carried by
						// the action field.
						balanceCorr.setAmount(new BigDecimal(txtCorrection.getValue()));
						balanceCorr.setCurrency("IDR");
						balanceCorr.setStatus("PENDING");
						
						desc = "";
						// The type comes from the correct or topup radio and the action from add
						// or deduct; with none of a pair selected that field stays unset and adds
						// no word to desc. With correct, add and 25, desc reads Correction add 25
						// for acc followed by the login id.
						if(correct.isSelected()){
							balanceCorr.setType("Correction");
							desc = desc+"Correction ";
						}else{
							if(topup.isSelected()){
								balanceCorr.setType("Top Up");
								desc = desc+"Top up ";
							}
						}
						if(add.isSelected()){
							balanceCorr.setAction("add");
							desc = desc+"add ";
						}else{
							if(deduct.isSelected()){
								balanceCorr.setAction("deduct");
								desc = desc+"deduct ";
							}
						}
						
						desc = desc +txtCorrection.getValue() +" for acc ";
						desc = desc+orgMember.getMember().getLoginId();
						
						balanceCorrectionService.save(balanceCorr);
					}
					// The activity entry is created with the request.
					activityService.createActivity(user.getLoginId(),
							orgMember.getMember().getLoginId(),
							"Balance Correction", desc, "PENDING",
							"SETTLED", "");

					// Success closes the popup; a failure while saving leaves it open with the
					// error shown.
					Messagebox
							.show(CommonFns
									.getLabel("va.core.balancecorrection.message.recorded"),
									CommonFns.getLabel("va.common.success"),
									Messagebox.OK, Messagebox.INFORMATION);

					winBalanceCorrectionManage.detach();
				} catch (Exception e) {

					Messagebox.show(e.getMessage(),
							CommonFns.getLabel("va.common.error"),
							Messagebox.OK, Messagebox.EXCLAMATION);
					logger.error(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			// Errors raised outside the inner save block, including during validation, are shown
			// and logged here.
			Messagebox.show(e.getMessage(),
					CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
			logger.error(e.getMessage(), e);
		}

	}

}
