/*
 * Drives the popup in which a balance correction request is reviewed and moved through its
 * approval steps. When it opens, doAfterCompose picks the step from the user's function group and
 * loads the request. It then previews the corrected balance. updateCorrection recomputes that
 * preview into the shared result and correction fields, and it runs when the operand radios are
 * clicked, when the set button is pressed and during save. onClick$btnSave validates the input,
 * checks the new balance against a fresh balance lookup, then writes the step's records. At
 * CHECKER it writes a pending transaction; at FINANCE it approves that transaction, updates the
 * member balance and posts a JSON notification.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import com.google.gson.Gson;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.BalanceCorrection;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SystemParameter;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BalanceCorrectionService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.services.PushAPI;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BalanceCorrectionApprovalEditComposer extends CommonComposer {
	/**
	 * @description serialVersionUID
	 */
	private static final long serialVersionUID = 5616834266912105817L;
	private static final Logger logger = Logger
			.getLogger(BalanceCorrectionApprovalEditComposer.class);
	private OrganizationMemberService orgMemberService;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;

	/**
	 * Logged-in user; its function group picks the step, and its password is verified before any
	 * save.
	 */
	private User user;

	private Organization coUser;

	/**
	 * Request passed in through the popup arguments under "balanceCorr"; it is updated and saved
	 * in place.
	 */
	private BalanceCorrection balanceCorr;

	private Label lbCo;

	private Label lbVaNumber;

	private Label lbVaName;

	private Label lbBalanceActual;

	private Label lbBalanceCorrected;

	private Radio deduct;

	private Radio add;

	private Radio correct;

	private Radio topup;

	private Textbox txtCorrection;

	private Textbox txtPassword;

	/**
	 * One of "MAKER", "CHECKER" or "FINANCE", set in doAfterCompose; it stays null when the
	 * function group is none of the three codes.
	 */
	private String step;

	private Button btnSet;

	private OrganizationMemberService organizationMemberService;

	private UserPasswordGenerator userPasswordGenerator;

	private TransactionHeaderService transactionHeaderService;

	private OrganizationBankService organizationBankService;

	private ActivityService activityService;

	private BalanceCorrectionService balanceCorrectionService;

	private Window winBalanceCorrectionManage;

	private Window winBalanceCorrection;

	/**
	 * Corrected balance: the preview from updateCorrection, replaced during save by the fresh
	 * balance plus correction.
	 */
	private BigDecimal result;

	/**
	 * Signed correction amount, negative when deduct is selected; it is reused as the transaction
	 * amounts.
	 */
	private BigDecimal correction;

	private String before;
	
	private String after;
	
	/**
	 * Description text for the activity log, built afresh by each save.
	 */
	private String desc = "";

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
		systemParameterService = (SystemParameterService) SpringUtil
				.getBean("systemParameterService");

		try {
			user = ContextHelper.getUser();
			// A missing request or a non-numeric amount throws below, and the catch then closes
			// the popup.
			balanceCorr = (BalanceCorrection) arg.get("balanceCorr");
			if (user.getFunctionGroup().getFunctionGroupCode()
					.equalsIgnoreCase("HELPDESK_APPROVAL")) {
				step = "MAKER";
			} else if (user.getFunctionGroup().getFunctionGroupCode()
					.equalsIgnoreCase("KEPALA_PENGAWAS")) {
				step = "CHECKER";
			} else if (user.getFunctionGroup().getFunctionGroupCode()
					.equalsIgnoreCase("CO_FIN")) {
				step = "FINANCE";

				// At the FINANCE step the amount, type, action and preview button are locked, so
				// the values the checker saved are approved as loaded.
				txtCorrection.setReadonly(true);
				add.setDisabled(true);
				deduct.setDisabled(true);
				topup.setDisabled(true);
				correct.setDisabled(true);
				btnSet.setDisabled(true);
			}
			lbCo.setValue(balanceCorr.getOrganizationMember().getOrganization()
					.getName());
			lbVaNumber.setValue(balanceCorr.getAccount());
			lbVaName.setValue(balanceCorr.getOrganizationMember().getMember()
					.getName());
			lbBalanceActual
					.setValue(FormatterUtil
							.bigDecimalFormat(balanceCorr
									.getOrganizationMember()
									.getBalanceSummary()));
			txtCorrection.setValue(balanceCorr.getAmount().toString());

			// Type and action are matched ignoring case, so the "Top Up" stored by a save still
			// selects the top-up radio.
			if (balanceCorr.getType().equalsIgnoreCase("Correction"))
				correct.setSelected(true);
			else if (balanceCorr.getType().equalsIgnoreCase("Top up"))
				topup.setSelected(true);

			if (balanceCorr.getAction().equalsIgnoreCase("add"))
				add.setSelected(true);
			else if (balanceCorr.getAction().equalsIgnoreCase("deduct"))
				deduct.setSelected(true);
			result = balanceCorr.getOrganizationMember().getBalanceSummary();
			// Example: a balance of 100000 with amount 25000 and deduct selected gives a
			// correction of -25000 and a preview of 75000.
			result = result.add(correction = new BigDecimal(
					deduct.isSelected() ? ("-" + txtCorrection.getValue())
							: txtCorrection.getValue()));
			lbBalanceCorrected.setValue(FormatterUtil
					.bigDecimalFormat(result));
		} catch (Exception e) {
			Messagebox.show(e.getMessage(),
					CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
			// Closes the popup when loading fails.
			winBalanceCorrectionManage.detach();
		}
	}

	public void onClick$btnSet() throws Exception {
		updateCorrection();
	}

	/**
	 * A blank amount is skipped, which keeps the preview label as it is instead of replacing it
	 * with the fill-correction message.
	 */
	public void onClick$deduct() throws Exception {
		if (txtCorrection.getValue() == null || txtCorrection.getValue().isEmpty()) {
			return;
		}
		updateCorrection();
	}

	public void onClick$add() throws Exception {
		if (txtCorrection.getValue() == null || txtCorrection.getValue().isEmpty()) {
			return;
		}
		updateCorrection();
	}

	/**
	 * Returns false when the amount text is not a valid number; "-5" with deduct selected, for
	 * instance, becomes "--5". In that case the constructor throws before result is reassigned, so
	 * result keeps the plain balance summary.
	 */
	private boolean updateCorrection() {
		try {

			// Starts from the balance held in the loaded request, not a fresh lookup.
			result = balanceCorr.getOrganizationMember().getBalanceSummary();
			result = result.add(correction = new BigDecimal(
					deduct.isSelected() ? ("-" + txtCorrection.getValue())
							: txtCorrection.getValue()));
			logger.info(result + " corrected by " + correction);
			lbBalanceCorrected.setValue(FormatterUtil
					.bigDecimalFormat(result));
			return true;
		} catch (Exception e) {
			lbBalanceCorrected
					.setValue(CommonFns
							.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.correction"));
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	public void onClick$btnSave() throws InterruptedException {
		try {
			String pass = txtPassword.getValue();

			// The checks run in order: amount present, operand chosen, then password. Each failure
			// shows a message and returns without saving.
			if (txtCorrection.getValue().isEmpty()) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.correction"),
						CommonFns.getLabel("va.common.error"),
						Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("label fill correction");
				return;
			}

			if (deduct.isSelected() == false && this.add.isSelected() == false) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.operand"),
						CommonFns.getLabel("va.common.error"),
						Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("label fill operand");
				return;
			}

			if (ValidatorUtil.isBlank(pass)
					|| userPasswordGenerator.verify(user, pass) == false) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.correction.balance.label.fill.password.invalid"),
						CommonFns.getLabel("va.common.error"),
						Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("label fill password invalid");
				return;
			}

			// Blocks any correction that would leave the balance below zero. The result is
			// recomputed here from the entered amount.
			updateCorrection();
			if (this.result.compareTo(BigDecimal.ZERO) < 0) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.correction.message.confirmation.insuffeicient.amount"),
						CommonFns.getLabel("va.common.error"),
						Messagebox.OK, Messagebox.EXCLAMATION);
				logger.info("insufficient amount");
				return;
			}

			// This second call returns false on an unparsable amount, and then nothing is saved.
			if (updateCorrection()) {
				BigDecimal balanceBefore = BigDecimal.ZERO;
				OrganizationMember orgMember = organizationMemberService
						.getOrganizationMemberByLoginIdAndOrgId(balanceCorr
								.getOrganizationMember().getMember()
								.getLoginId(), balanceCorr
								.getOrganizationMember().getOrganization()
								.getOrganizationId());
				// The before-balance for the transaction line comes from this fresh lookup, and the
				// new balance is the correction added to it, so a change made since the popup opened
				// stays. A correction approved by an earlier save whose notification failed is in
				// the balance already.
				balanceBefore = orgMember.getBalanceSummary();
				result = "APPROVE".equals(balanceCorr.getStatus()) ? balanceBefore : balanceBefore.add(correction);
				// That new balance is checked too, as a change since the popup opened may take it
				// below zero.
				if (result.compareTo(BigDecimal.ZERO) < 0) {
					Messagebox.show(
							CommonFns.getLabel("va.admin.systemsettingmanagement.correction.message.confirmation.insuffeicient.amount"),
							CommonFns.getLabel("va.common.error"),
							Messagebox.OK, Messagebox.EXCLAMATION);
					logger.info("insufficient amount");
					return;
				}

				// Never assigned below.
				OrganizationBank orgBank = null;

				try {
					// Reset first because the field survives between saves of the same popup.
					// Example: "Correction deduct 25000 for acc " followed by the account.
					desc = "";
					if (correct.isSelected()) {
						balanceCorr.setType("Correction");
						desc = desc + "Correction ";
					} else if (topup.isSelected()) {
						balanceCorr.setType("Top Up");
						desc = desc + "Top up ";
					}
					if (add.isSelected()) {
						balanceCorr.setAction("add");
						desc = desc + "add ";
					} else if (deduct.isSelected()) {
						balanceCorr.setAction("deduct");
						desc = desc + "deduct ";
					}

					desc = desc + txtCorrection.getValue() + " for acc "
							+ balanceCorr.getAccount();
					// Only the CHECKER and FINANCE steps write records; any other step goes
					// straight on to closing the popup.
					if (step.equals("CHECKER")) {
						// Hands the request on to the FINANCE step and stores the edited amount.
						balanceCorr.setStep("FINANCE");
						balanceCorr.setStepBy(user.getLoginId());
						balanceCorr.setLastUpdateDate(new Date());
						balanceCorr.setLastUpdateBy(user.getUserId());
						balanceCorr.setAmount(new BigDecimal(txtCorrection
								.getValue()));
						balanceCorrectionService.save(balanceCorr);

						Date now = new Date();

						// pending transaction, approved later in the FINANCE step
						TransactionHeader th = new TransactionHeader();

						th.setAccountedAmount(correction);
						th.setCreatedDate(now);
						th.setCurrency("IDR");
						th.setDescription(balanceCorr.getRemarks());
						th.setDstAccountName(lbVaName.getValue());
						th.setDstAccountNumber(lbVaNumber.getValue());
						th.setDstOrgNumber(balanceCorr.getOrganizationMember()
								.getOrganization().getOrganizationId());
						// The request id is stored as coBankId, which is how the FINANCE step
						// later finds this header through getTransactionHeaderByCoBankId.
						th.setCoBankId(balanceCorr.getBalanceCorrectionId());
						th.setEnteredAmount(correction);
						th.setExchangeRate(BigDecimal.ONE);
						th.setLastUpdateDate(now);
						th.setSrcAccountNumber(th.getDstAccountNumber());
						th.setSrcOrgNumber(th.getDstOrgNumber());
						th.setStatus("PND");
						th.setTransactionTimeStamp(now);
						th.setTransactionNumber("FOR FINANCE APPROVAL - "
								+ (deduct.isSelected() ? "DEDUCTION " : "ADDITIONAL ")
								+ " AMOUNT OF: "
								+ balanceCorr.getAmount() + "." + now);
						th.setTransactionTypeCode("CRCTNBLNC");

						TransactionLine line = new TransactionLine();
						line.setAccountNumber(th.getSrcAccountNumber());
						line.setAccountType("VA");
						// The line records the fresh before-balance and the computed
						// after-balance. The member balance itself is not changed until FINANCE
						// approval.
						line.setBalanceAfterTrx(result);
						line.setBalanceBeforeTrx(balanceBefore);
						line.setCreatedDate(now);
						line.setDescription(th.getDescription());
						// 1 marks a deduction and 2 an addition.
						line.setDrCr(deduct.isSelected() ? 1 : 2);
						line.setFromCurrency("IDR");
						line.setLastUpdateDate(now);
						line.setOrganization(balanceCorr.getOrganizationMember()
								.getOrganization().getOrganizationId());
						line.setSettlementDate(now);
						line.setStatus("APP");
						line.setTransactionHeader(th);
						line.setTrxAmount(correction);
						line.setAccountId(balanceCorr.getOrganizationMember()
								.getOrganizationMemberId());
						line.setUnitType("MEMBER");

						Set<TransactionLine> lines = new HashSet<TransactionLine>();
						lines.add(line);

						th.setTransactionLines(lines);

						transactionHeaderService.save(th);

						activityService.createActivity(
								user.getLoginId(),
								balanceCorr.getAccount(),
								"Balance Correction",
								desc,
								"PENDING",
								"SETTLED",
								"");
						Messagebox
								.show(CommonFns
										.getLabel("va.core.balancecorrection.message.recorded"),
										CommonFns
												.getLabel("va.common.success"),
										Messagebox.OK,
										Messagebox.INFORMATION);
					} else if (step.equals("FINANCE")) {
						// The request is saved as approved before the header and balance are
						// updated, which is the state the APPROVE check on result relies on after
						// a failed notification.
						balanceCorr.setStatus("APPROVE");
						balanceCorr.setLastUpdateDate(new Date());
						balanceCorr.setLastUpdateBy(user.getUserId());
						balanceCorr.setStepBy(user.getLoginId());
						balanceCorr.setStep("");
						balanceCorrectionService.save(balanceCorr);

						Date now = new Date();
						// Finds the pending header written at the CHECKER step and marks it
						// approved.
						TransactionHeader th = transactionHeaderService
								.getTransactionHeaderByCoBankId(balanceCorr
										.getBalanceCorrectionId());
						// The transaction number embeds the new balance and the current time. For
						// example, with deduct selected it reads "CORRECTION.DEDUCT.75000."
						// followed by the time.
						th.setTransactionNumber("CORRECTION."
								+ (deduct.isSelected() ? "DEDUCT" : "ADD") + "."
								+ result + "." + now);
						th.setStatus("APP");
						th.setSrcType("MEMBER");
						th.setSrcId(balanceCorr.getOrganizationMember()
								.getOrganizationMemberId());
						transactionHeaderService.save(th);

						// The member balance is changed only here, at FINANCE approval.
						orgMember.setBalanceSummary(result);
						orgMember.setLastUpdateDate(new Date());
						organizationMemberService
								.saveOrganizationMember(orgMember);

						activityService.createActivity(user.getLoginId(),
								balanceCorr.getAccount(),
								"Balance Correction", desc,
								"APPROVE", "SETTLED", "");
						/*
						 * Push notification to WOI, including the type and action
						 * of the approved balance correction.
						 */
						String balanceCorAction = balanceCorr.getAction().toLowerCase();
						String balanceCorType = balanceCorr.getType();
						// Strips whitespace, so "Top Up" is sent as "TopUp".
						balanceCorType = balanceCorType.replaceAll("\\s","");
						// The notification endpoint is the URLWOI system parameter with the
						// balance-correction path appended.
						SystemParameter sysParamUrl = systemParameterService.getSystemParameterByCode("URLWOI");
						String url =  sysParamUrl.getSystemParameterValue();
						System.out.println("URL"+url);
						url = url+"/transaction/balance-correction/notification" ;
						Map<String, String> mapRequest = new HashMap<String, String>();
						// The member's mobile number is sent as the account.
						mapRequest.put("account", balanceCorr
								.getOrganizationMember().getMember()
								.getMobileNumber());
						mapRequest.put("issuer", orgMember.getOrganization()
								.getOrganizationCode());
						mapRequest.put("correctionId", balanceCorr
								.getBalanceCorrectionId().toString());
						mapRequest.put("transactionNumber",
								th.getTransactionNumber());
						mapRequest.put("type",balanceCorType);
						mapRequest.put("action",balanceCorAction);
						String jsonRequest = new Gson().toJson(mapRequest);
						// This runs after the request, header and balance are already saved. A
						// failure here reaches the catch below with those saves kept.
						new PushAPI().sendPostApiJson(url, jsonRequest);

						Messagebox.show(CommonFns
								.getLabel("va.core.balancecorrection.message.save"),
								CommonFns.getLabel("va.common.success"),
								Messagebox.OK, Messagebox.INFORMATION);
					}

					// Closes the popup after either step's success message.
					Events.postEvent("onClose", winBalanceCorrectionManage,
							null);
				} catch (Exception e) {
					// On a failure during the writes, the error is shown and the popup stays open.
					Messagebox.show(e.getMessage(),
							CommonFns.getLabel("va.common.error"),
							Messagebox.OK, Messagebox.EXCLAMATION);
					logger.error(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			Messagebox.show(e.getMessage(),
					CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
			logger.error(e.getMessage(), e);
		}
	}
}
