/*
 * Backs a ZK form that adds one organization rule value. doAfterCompose looks up services through
 * Spring and fills the master rule, transaction type, bank and currency lists, plus an
 * organization list for SYS_ADM users. Each list starts with a selected "please select" item whose
 * value is null. Listeners on the rule, transaction type and From date lists show or hide rows and
 * adjust constraints. onClick$btnSave runs an ordered chain of checks and stops at the first
 * failure with a message. Otherwise it rejects a duplicate, or saves a new OrganizationRule, logs
 * an activity and returns to the search page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.MasterRuleService;
import draritor.va.core.service.OrganizationRuleService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AccountRuleValueAddComposer extends CommonComposer {

	private static final long serialVersionUID = 1836434861403534603L;
	private static final Logger logger = Logger
			.getLogger(AccountRuleValueAddComposer.class);

	private Window winAccountRuleValueAdd;

	private Listbox lbMasterRule;

	private Listbox lbTransactionType;

	private Listbox lbBank;

	private Textbox txtDefaultValue;

	private Textbox txtInterval;

	private Textbox txtDefaultValueUnregistered;

	private Listbox lbCurrency;

	private Datebox dbEffectiveFrom;

	private Datebox dbEffectiveTo;

	private Row rowTransactionType;

	private Row rowBank;

	private Row rowInterval;

	/**
	 * Set only in onClick$btnSave: first to the signed-in user's organization id, then, for
	 * SYS_ADM users, to the organization chosen in lbCoName.
	 */
	private Long organizationId;

	private Listbox lbCoName;
	private Row organizationRow;

	private MasterRuleService masterRuleService;
	private TransactionTypeService transactionTypeService;
	private BankService bankService;
	private LookupService lookupService;
	private OrganizationService organizationService;
	private OrganizationRuleService organizationRuleService;
	private ActivityService activityService;

	/**
	 * Placeholder items with a null value. Selecting one means "nothing chosen", and
	 * onClick$btnSave reads that null as a missing choice. The listeners select them again to
	 * clear a choice whose row they hide.
	 */
	private Listitem pleaseSelectMasterRule;
	private Listitem pleaseSelectTransactionType;
	private Listitem pleaseSelectBank;
	private Listitem pleaseSelectCurrency;

	/**
	 * Starts as the signed-in user's organization. For SYS_ADM users onClick$btnSave replaces it
	 * with the chosen organization, so the activity text names the organization the rule was saved
	 * for.
	 */
	private Organization organization;
	private User user;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		activityService = (ActivityService) SpringUtil
				.getBean("activityService");
		masterRuleService = (MasterRuleService) SpringUtil
				.getBean("masterRuleService");
		transactionTypeService = (TransactionTypeService) SpringUtil
				.getBean("transactionTypeService");
		bankService = (BankService) SpringUtil.getBean("bankService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		organizationService = (OrganizationService) SpringUtil
				.getBean("organizationService");
		organizationRuleService = (OrganizationRuleService) SpringUtil
				.getBean("organizationRuleService");
		this.organization = ContextHelper.getUser().getOrganization();
		this.user = ContextHelper.getUser();

		List<MasterRule> masterRules = masterRuleService.getAllMasterRule();
		// The placeholder is added first and selected, so the list opens with a null value and the
		// save check on the master rule fails until a real rule is picked.
		pleaseSelectMasterRule = new Listitem();
		pleaseSelectMasterRule.setValue(null);
		pleaseSelectMasterRule.setLabel(CommonFns
				.getLabel("va.common.pleaseselect"));
		pleaseSelectMasterRule.setParent(lbMasterRule);
		pleaseSelectMasterRule.setSelected(true);
		for (MasterRule masterRule : masterRules) {
			Listitem listitem = new Listitem();
			listitem.setValue(masterRule);
			listitem.setLabel(masterRule.getRuleName());
			listitem.setParent(lbMasterRule);
		}
		// Fires only after doAfterCompose returns, so pleaseSelectTransactionType and
		// pleaseSelectBank, which are assigned further down, are already set when it runs.
		lbMasterRule.addEventListener("onSelect", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				MasterRule masterRule = lbMasterRule
						.getSelectedItem().getValue();
				// These eight codes show the transaction type row. For any other rule, or the
				// placeholder, the type and bank rows are hidden and reset to their placeholders,
				// so an earlier choice is not saved with a rule that does not use it.
				if (masterRule != null
						&& (masterRule.getRuleCode().equalsIgnoreCase(
								"MIN_AMOUNT")
								|| masterRule.getRuleCode().equalsIgnoreCase(
										"MAX_AMOUNT")
								|| masterRule.getRuleCode().equalsIgnoreCase(
										"MAX_TRX")
								|| masterRule.getRuleCode().equalsIgnoreCase(
										"DENOM")
								|| masterRule.getRuleCode().equalsIgnoreCase(
										"MAX_FREK_BULAN")
								|| masterRule.getRuleCode().equalsIgnoreCase(
										"MAX_FREK_HARI")
								|| masterRule.getRuleCode().equalsIgnoreCase(
										"MAX_BAL_UPG") || masterRule
								.getRuleCode().equalsIgnoreCase("FDS"))) {
					rowTransactionType.setVisible(true);
				} else {
					rowTransactionType.setVisible(false);
					rowBank.setVisible(false);
					pleaseSelectTransactionType.setSelected(true);
					pleaseSelectBank.setSelected(true);
				}

				// The interval applies only to FDS. Save checks it only for that code too. A hidden
				// interval is emptied, so it is not saved with a rule that does not use it.
				if (masterRule == null
						|| !masterRule.getRuleCode()
								.equalsIgnoreCase("FDS")) {
					rowInterval.setVisible(false);
					txtInterval.setValue("");
				} else {
					rowInterval.setVisible(true);
				}
			}
		});

		List<TransactionType> transactionTypes = transactionTypeService
				.getAllTransactionType();
		pleaseSelectTransactionType = new Listitem();
		pleaseSelectTransactionType.setValue(null);
		pleaseSelectTransactionType.setLabel(CommonFns
				.getLabel("va.common.pleaseselect"));
		pleaseSelectTransactionType.setParent(lbTransactionType);
		pleaseSelectTransactionType.setSelected(true);
		for (TransactionType transactionType : transactionTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(transactionType);
			listitem.setLabel(transactionType.getTransTypeName());
			listitem.setParent(lbTransactionType);
		}
		lbTransactionType.addEventListener("onSelect", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				MasterRule masterRule = lbMasterRule
						.getSelectedItem().getValue();
				TransactionType transactionType = lbTransactionType
						.getSelectedItem().getValue();
				// Shows the bank row only for transaction type FDTRFVABA when the rule is neither
				// MAX_TRX nor DENOM. The bank check in onClick$btnSave uses the same condition, so
				// a bank is required exactly when this row is visible.
				if (transactionType != null
						&& transactionType.getTransTypeCode()
								.equalsIgnoreCase("FDTRFVABA")
						&& !masterRule.getRuleCode().equalsIgnoreCase(
								"MAX_TRX")
						&& !masterRule.getRuleCode().equalsIgnoreCase("DENOM")) {
					rowBank.setVisible(true);
				} else {
					rowBank.setVisible(false);
					pleaseSelectBank.setSelected(true);
				}
			}
		});

		List<Bank> banks = bankService.getAllBanks();
		pleaseSelectBank = new Listitem();
		pleaseSelectBank.setValue(null);
		pleaseSelectBank.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectBank.setParent(lbBank);
		pleaseSelectBank.setSelected(true);
		for (Bank bank : banks) {
			Listitem listitem = new Listitem();
			listitem.setValue(bank);
			listitem.setLabel(bank.getBankName());
			listitem.setParent(lbBank);
		}
		
		// Check admin type
		if (this.user.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			Listitem selectDefaultCO = new Listitem();
			selectDefaultCO.setValue(null);
			selectDefaultCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			selectDefaultCO.setParent(lbCoName);
			selectDefaultCO.setSelected(true);
			List<Organization> organizations = organizationService.getAllOrganization();
			System.out.print(organizations);
			for (Organization organization : organizations) {
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbCoName);
			}
		} else {
			organizationRow.setVisible(false);
		}

		// Only currency lookups with status "Y" are offered. The label shows the lookup value,
		// while the save stores the lookup code.
		List<Lookup> currencies = lookupService.getLookupByGroupCodeAndStatus(
				"CURRENCY_ALPHABET", "Y"); // search currency by lookup code
		pleaseSelectCurrency = new Listitem();
		pleaseSelectCurrency.setValue(null);
		pleaseSelectCurrency.setLabel(CommonFns
				.getLabel("va.common.pleaseselect"));
		pleaseSelectCurrency.setParent(lbCurrency);
		pleaseSelectCurrency.setSelected(true);
		for (Lookup lookup : currencies) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbCurrency);
		}

		dbEffectiveFrom.setConstraint("no past");
		// Each change of From resets the To constraint to "after <From>", so To must fall after
		// the chosen start. If From is cleared, To falls back to "no past".
		dbEffectiveFrom.addEventListener("onChange",
				new SerializableEventListener() {
					private static final long serialVersionUID = 6378193884982323408L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							if (dbEffectiveFrom.getValue() != null) {
								dbEffectiveTo.setConstraint("after "
										+ FormatterUtil
												.dateboxConstraintFormat(dbEffectiveFrom
														.getValue()));
							} else {
								dbEffectiveTo.setConstraint("no past");
							}
						}
					}
				});
		dbEffectiveTo.setConstraint("no past");
	}

	public void onClick$btnSave() throws BusinessException,
			InterruptedException {
		// Each list still holds its placeholder when nothing was chosen, so these values are null
		// in that case. The checks below rely on that null.
		MasterRule masterRule = lbMasterRule.getSelectedItem()
				.getValue();
		TransactionType transactionType = lbTransactionType
				.getSelectedItem().getValue();
		Bank bank = lbBank.getSelectedItem().getValue();
		Lookup currency = lbCurrency.getSelectedItem().getValue();

		// check validation form
		if (masterRule == null) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.account.rule.name"));
		} else if (txtDefaultValue.getValue().isEmpty()) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.value.registered"));
		} else if (!ValidatorUtil.checkIfNumber(txtDefaultValue.getValue())) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.value.registered.with.no"));
		} else if (txtDefaultValueUnregistered.getValue().isEmpty()) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.value.unregistered.with.no"));
		} else if (!ValidatorUtil.checkIfNumber(txtDefaultValueUnregistered
				.getValue())) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.value.unregistered.with.no"));
		} else if (currency == null) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.rule.fill.currency"));
		} else if (ValidatorUtil.isEmpty(txtInterval.getValue()) && masterRule.getRuleCode().equalsIgnoreCase("FDS")){
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.interval"));
		} else if (!ValidatorUtil.checkIfNumber(txtInterval.getValue()) && masterRule.getRuleCode().equalsIgnoreCase("FDS")){
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.interval.with.no"));
		} else if (dbEffectiveFrom.getValue() == null) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.rule.fill.effective.date.from"));
		} else if (this.user.getType().trim().equalsIgnoreCase("SYS_ADM")
				&& lbCoName.getSelectedItem().getValue() == null) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.value.co.name"));
		} else if (dbEffectiveTo.getValue() != null
				&& dbEffectiveTo.getValue().before(dbEffectiveFrom.getValue())) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.rule.fill.effective.date.from.greater.than.to"));
		} else if (transactionType == null
				&& (masterRule.getRuleCode().equalsIgnoreCase("MIN_AMOUNT")
						|| masterRule.getRuleCode().equalsIgnoreCase(
								"MAX_AMOUNT")
						|| masterRule.getRuleCode().equalsIgnoreCase("MAX_TRX") || masterRule
						.getRuleCode().equalsIgnoreCase("DENOM"))) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.fill.transaction.type"));
			
		} else if (transactionType != null
				&& bank == null
				&& transactionType.getTransTypeCode().equalsIgnoreCase(
						"FDTRFVABA")
				&& !masterRule.getRuleCode().equalsIgnoreCase("MAX_TRX")
				&& !masterRule.getRuleCode().equalsIgnoreCase("DENOM")) {
			showError(CommonFns
					.getLabel("va.systemsettingmanagement.account.rule.fill.bank"));
		} else {

			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffectiveFrom
					.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveTo
					.getValue());
			String intervalMinute = txtInterval.getValue();

			// Starts from the user's own organization. The SYS_ADM branch below overrides both the
			// id and the organization field. The earlier check guarantees a SYS_ADM user has
			// chosen one, so org is not null there.
			if (organization != null) {
				organizationId = organization.getOrganizationId();
			}
			
			// get organization id
			if (this.user.getType().trim().equalsIgnoreCase("SYS_ADM")) {

				Organization org = this.lbCoName
						.getSelectedItem().getValue();
				if (org != null) {
					organizationId = org.getOrganizationId();
					this.organization = org;
				}
			}

			// get rule
			OrganizationRule orgRule = organizationRuleService
					.findByOrganizationTrxTypeMasterRule(organizationId,
							transactionType != null ? transactionType
									.getTransTypeId() : null,
							masterRule.getMasterRuleId(),
							bank != null ? bank.getBankId() : null);
			logger.info("org: " + organizationId);

			// When a match exists nothing is written, and the user stays on the form.
			if (orgRule != null) {
				showError(CommonFns
						.getLabel("va.systemsettingmanagement.account.rule.already.exists"));
			} else {
				orgRule = new OrganizationRule();
				orgRule.setMasterRule(masterRule);
				orgRule.setTransactionType(transactionType);
				orgRule.setBank(bank);
				orgRule.setCurrencyCode(currency.getLookupCode());
				// Minimum comes from the registered value and maximum from the unregistered value.
				// Both already passed the number check, so "150000" becomes the BigDecimal 150000.
				orgRule.setMinimum(new BigDecimal(txtDefaultValue.getValue()));
				orgRule.setMaximum(txtDefaultValueUnregistered.getValue() != null ? new BigDecimal(
						txtDefaultValueUnregistered.getValue()) : new BigDecimal(
								0));
				orgRule.setEffectiveDateFrom(effectiveFrom);
				orgRule.setEffectiveDateTo(effectiveTo);
				orgRule.setOrganizationId(organizationId);
				// The trimmed text is stored as given. For non-FDS rules it is whatever the hidden
				// box holds, which onSelect empties when such a rule is picked.
				orgRule.setInterval_minute(intervalMinute == null ? null : intervalMinute.trim());
				// The rule is saved before the activity is logged and the success message is
				// shown.
				organizationRuleService.save(orgRule);

				// Logged as "Admin user <login> Adding <rule name> for <organization name>". For
				// SYS_ADM users organization was replaced above, so the chosen organization is
				// named.
				activityService.createActivity(ContextHelper.getUser()
						.getLoginId(), null, "Account Rule Value",
						"Admin user "
								+ ContextHelper.getUser().getLoginId()
								+ " Adding " + masterRule.getRuleName()
								+ " for " + organization.getName(), "APPROVE",
						"SETTLED", "");
				Messagebox
						.show(CommonFns
								.getLabel("va.systemsettingmanagement.account.message.save"),
								CommonFns.getLabel("va.common.success"),
								Messagebox.OK,
								Messagebox.INFORMATION);

				// After a successful save the form is left for the search page, so the same
				// entries cannot be submitted twice from this screen.
				navigateTo(
						"~./va/admin/systemsettingmanagement/accountRuleValueSearch.zul",
						null, winAccountRuleValueAdd);

			}
		}
	}

	/**
	 * Discards all input and returns to the search page without saving.
	 */
	public void onClick$btnCancel() throws BusinessException {
		navigateTo(
				"~./va/admin/systemsettingmanagement/accountRuleValueSearch.zul",
				null, winAccountRuleValueAdd);
	}

	/**
	 * Shows message in an OK dialog with the common error title and exclamation icon. Callers in
	 * onClick$btnSave stop after calling it, so nothing is saved on a failed check.
	 */
	private void showError(String message) {

		Messagebox.show(message, CommonFns.getLabel("va.common.error"),
				Messagebox.OK, Messagebox.EXCLAMATION);
	}
}
