/*
 * Builds and saves a new user from an admin form. doAfterCompose fetches the services from Spring,
 * fills each list box with a null-valued "please select" item followed by lookups, organizations,
 * roles, statuses and MFA options, and registers listeners that enable dependent fields and reload
 * the sub-organization and merchant-unit lists for the chosen company. onClick$btnSave runs a
 * fixed chain of checks and shows only the first failure through showError. If every check passes
 * and the login id is unused, it builds a User, saves it and returns to the user search page. The
 * functionGroups list loaded at compose time is reused at save to find the groups that are hidden
 * from the role list.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.SubOrganization;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.OrganizationUnitService;
import draritor.va.core.service.SubOrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.UnitService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.service.UserService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UserAddComposer extends CommonComposer {
	
	private static final long serialVersionUID = 3098308431194053903L;
	private static final Logger logger = Logger.getLogger(UserAddComposer.class);
	private Window winUserAdd;
	private Textbox txtUserName;
	private Textbox txtPassword;
	private Textbox txtRetypePassword;
	private Textbox txtEmail;
	private Listbox lbAdminType;
	private Combobox comboAssignMerchant;
	private Listbox lbCo;
	private Listbox lbRole;
	private Listbox lbStatus;
	private Listbox lbAssignMerchant;
	private Textbox txtDescription;
	private Textbox txtName;
	private Datebox dbEffDateFrom;
	private Datebox dbEffDateTo;
	private Listbox lbSubCo;
	private Listbox lbMfa;
	/**
	 * Set only for a logged-in admin whose type is not SYS_ADM and who has an organization, and
	 * then passed as the name argument of searchOrganizations; otherwise it stays null.
	 */
	private String coName;
	/**
	 * Every placeholder item carries a null value, and the save checks treat a null selected value
	 * as "nothing chosen".
	 */
	private Listitem pleaseSelectType;
	private Listitem pleaseSelectCo;
	/**
	 * After doAfterCompose this field refers to the lbAssignMerchant placeholder, because the
	 * second assignment there replaces the lbSubCo one.
	 */
	private Listitem pleaseSelectSubCo;
	private UserService userService;
	private LookupService lookupService;
	private FunctionGroupService functionGroupService;
	private OrganizationService organizationService;
	private UserPasswordGenerator userPasswordGenerator;
	private SystemParameterService systemParameterService;
	private SubOrganizationService subOrganizationService;
	private OrganizationUnitService organizationUnitService;
	/**
	 * Loaded once in doAfterCompose and kept so that onClick$btnSave can pick the SYS_ADM or
	 * MRC_ADMIN group, which lbRole never shows.
	 */
	private List<FunctionGroup> functionGroups = new ArrayList<FunctionGroup>();
	private User admin;
	private UnitService unitService;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The services are looked up by bean name here, and the listeners and onClick$btnSave use
		// them later.
		userService = (UserService) SpringUtil.getBean("userService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		userPasswordGenerator = (UserPasswordGenerator) SpringUtil.getBean("userPasswordGenerator");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		subOrganizationService = (SubOrganizationService) SpringUtil.getBean("subOrganizationService");
		unitService = (UnitService) SpringUtil.getBean("unitService");
		organizationUnitService = (OrganizationUnitService) SpringUtil.getBean("organizationUnitService");

		admin = ContextHelper.getUser();

		// The placeholders are added before any data item so that each one sits at index 0, which
		// the company listener relies on when it trims lbSubCo back to one item.
		pleaseSelectType = new Listitem();
		pleaseSelectType.setValue(null);
		pleaseSelectType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectType.setParent(lbAdminType);
		pleaseSelectType.setSelected(true);

		pleaseSelectCo = new Listitem();
		pleaseSelectCo.setValue(null);
		pleaseSelectCo.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCo.setParent(lbCo);
		pleaseSelectCo.setSelected(true);

		pleaseSelectSubCo = new Listitem();
		pleaseSelectSubCo.setValue(null);
		pleaseSelectSubCo.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectSubCo.setParent(lbSubCo);
		pleaseSelectSubCo.setSelected(true);

		// The variable is reused here to put a placeholder into lbAssignMerchant.
		pleaseSelectSubCo = new Listitem();
		pleaseSelectSubCo.setValue(null);
		pleaseSelectSubCo.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectSubCo.setParent(lbAssignMerchant);
		pleaseSelectSubCo.setSelected(true);

		lbAdminType.addEventListener(Events.ON_SELECT, new SerializableEventListener() {

			private static final long serialVersionUID = -8255625186429200505L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_SELECT)) {
					Lookup lookup = lbAdminType.getSelectedItem().getValue();

					// CO_ADM enables company, role and sub-company. MERCHANT enables company, role
					// and the merchant combo but disables sub-company. Any other type, including
					// the placeholder's null, disables company, role and sub-company.
					if (lookup != null && lookup.getLookupCode().equalsIgnoreCase("CO_ADM")) {
						lbCo.setDisabled(false);
						lbRole.setDisabled(false);
						lbSubCo.setDisabled(false);
					} else if (lookup != null && lookup.getLookupCode().equalsIgnoreCase("MERCHANT")) {
						lbCo.setDisabled(false);
						lbRole.setDisabled(false);
						lbSubCo.setDisabled(true);
						comboAssignMerchant.setDisabled(false);
					} else {
						lbCo.setDisabled(true);
						// Resetting the company to its placeholder means a disabled company list
						// reads as no company.
						pleaseSelectCo.setSelected(true);
						lbRole.setDisabled(true);
						lbSubCo.setDisabled(true);
					}
				}
			}
		});

		// Company, sub-company and the merchant combo start disabled until an admin type enables
		// them, while the role list starts enabled.
		lbCo.setDisabled(true);
		lbSubCo.setDisabled(true);
		comboAssignMerchant.setDisabled(true);

		List<Lookup> userTypes = lookupService.getLookupByLookupGroupCode("USER_TYPE", 0, -1);

		// Each item's value is the Lookup itself, so the save can read its lookup code back from
		// the selection.
		for (Lookup lookup : userTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookup);
			listitem.setLabel(lookup.getLookupValue());
			listitem.setParent(lbAdminType);
		}

		if (!admin.getType().equals("SYS_ADM") && admin.getOrganization() != null) {
			coName = admin.getOrganization().getName();
		}

		List<Organization> organizations = organizationService.searchOrganizations(coName, null, null, null, null, 0, -1);

		for (Organization organization : organizations) {
			Listitem listitem = new Listitem();
			listitem.setValue(organization);
			listitem.setLabel(organization.getName());
			listitem.setParent(lbCo);
		}

		// Choosing a company replaces the sub-organizations in lbSubCo and the units in the
		// merchant combo with its own. The organization is then fetched again by its label, and
		// that result, if any, supplies the units.
		lbCo.addEventListener(Events.ON_SELECT, new SerializableEventListener() {

			private static final long serialVersionUID = -8255625186429200505L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_SELECT)) {
					Organization org = lbCo.getSelectedItem().getValue();
					// Item 1 is removed repeatedly because the later items shift down each time,
					// which leaves only the placeholder at index 0. For example, three
					// sub-organizations take three removals.
					while (lbSubCo.getItemCount() > 1) {
						lbSubCo.removeItemAt(1);
					}
					lbSubCo.setSelectedIndex(0);
					// The unit list is emptied even when the placeholder is chosen, so a
					// previously selected unit cannot carry over to another company.
					comboAssignMerchant.getItems().clear();
					if (org != null) {
						List<SubOrganization> subOrgs = subOrganizationService.getAllSubOrganization(org.getOrganizationId());
						// A null result leaves sub-company disabled. An empty list still enables
						// it, with only the placeholder to choose.
						if (subOrgs != null) {
							for (SubOrganization subOrg : subOrgs) {
								Listitem listitem = new Listitem();
								listitem.setValue(subOrg);
								listitem.setLabel(subOrg.getName());
								listitem.setParent(lbSubCo);
							}
							lbSubCo.setDisabled(false);
						} else {
							lbSubCo.setDisabled(true);
						}
					}

					org = organizationService.findOrganizationByName(lbCo.getSelectedItem().getLabel());
					List<OrganizationUnit> units = org == null ? new ArrayList<OrganizationUnit>() : organizationUnitService.findOrganizationUnitByOrganizationId(org.getOrganizationId());
					for (OrganizationUnit unit : units) {
						Comboitem comboitem = new Comboitem(unit.getUnit().getName());
						comboitem.setValue(unit);
						comboitem.setParent(comboAssignMerchant);
					}
				}
			}
		});

		functionGroups = functionGroupService.searchFunctionGroup(null, null, "2", 0, -1);

		Listitem pleaseSelectRole = new Listitem();
		pleaseSelectRole.setValue(null);
		pleaseSelectRole.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectRole.setParent(lbRole);
		pleaseSelectRole.setSelected(true);

		for (FunctionGroup functionGroup : functionGroups) {
			// The SYS_ADM and MRC_ADMIN groups are left out of the role list because the save
			// assigns them from the admin type instead.
			if (!functionGroup.getFunctionGroupCode().equalsIgnoreCase("SYS_ADM") && !functionGroup.getFunctionGroupCode().equalsIgnoreCase("MRC_ADMIN")) {
				Listitem listitem = new Listitem();
				listitem.setValue(functionGroup);
				listitem.setLabel(functionGroup.getName());
				listitem.setParent(lbRole);
			}
		}

		List<Lookup> statuses = lookupService.getLookupByLookupGroupCode("STATUS", 0, -1);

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

		// "No" maps to a null value and "Yes" to "1". HashMap does not fix iteration order, so
		// which label lands at index 0, and so becomes the default, follows the map's internal
		// ordering.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Yes", "1");
		map.put("No", null);
		for (String key : map.keySet()) {
			Listitem listitem = new Listitem();
			listitem.setValue(map.get(key));
			listitem.setLabel(key);
			listitem.setParent(lbMfa);
		}
		lbMfa.setSelectedIndex(0);

		// The ZK constraint string "no past" makes the Datebox reject dates before today.
		dbEffDateFrom.setConstraint("no past");
		dbEffDateFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

			private static final long serialVersionUID = 6378193884982323408L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_CHANGE)) {
					if (dbEffDateFrom.getValue() != null) {
						// Picking a start date makes the end date accept only dates after it.
						// Clearing the start date goes back to "no past".
						dbEffDateTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
					} else {
						dbEffDateTo.setConstraint("no past");
					}
				}
			}
		});

		dbEffDateTo.setConstraint("no past");

	}


	public void onClick$btnSave() {
		try {
			// Both password limits are read from system parameters on every save. A non-numeric
			// value throws here, and the generic catch below reports the failure, so nothing is
			// saved.
			int min = Integer.parseInt(systemParameterService.getSystemParameterByCode("MIN_LENGTH_PASSWORD").getSystemParameterValue());
			int max = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_LENGTH_PASSWORD").getSystemParameterValue());
			boolean isSysAdmin = false;
			// The null guard gives the matchers an empty string, and the empty-password check
			// below then reports the problem.
			String passwordString = txtPassword.getValue() != null ? txtPassword.getValue() : "";

			// Each lookahead pattern finds a match if at least one character of its class appears
			// anywhere. For example, "Abcdef1!" satisfies all four, while "abcdef1!" fails the
			// upper-case pattern. The special characters are # ? ! @ $ % ^ & * and -.
			Pattern oneLowerCasePattern = Pattern.compile("(?=.*?[a-z])");
			Pattern oneUpperCasePattern = Pattern.compile("(?=.*?[A-Z])");
			Pattern oneDigitPattern = Pattern.compile("(?=.*?[0-9])");
			Pattern oneSpecialCharPattern = Pattern.compile("(?=.*?[#?!@$%^&*-])");

			Matcher oneLowerCaseMatcher = oneLowerCasePattern.matcher(passwordString);
			Matcher oneUpperCaseMatcher = oneUpperCasePattern.matcher(passwordString);
			Matcher oneDigitMatcher = oneDigitPattern.matcher(passwordString);
			Matcher oneSpecialCharMatcher = oneSpecialCharPattern.matcher(passwordString);

			// SYS_ADM and MRC_ADM users skip the role check and take their function group from
			// functionGroups rather than from lbRole.
			if (lbAdminType.getSelectedItem().getValue() != null && (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("SYS_ADM") || ((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("MRC_ADM"))) {
				isSysAdmin = true;
			}

			// The checks run in this order and stop at the first failure, so the user sees one
			// message per click.
			if (ValidatorUtil.isEmpty(txtUserName.getValue())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.username"));
			} else if (txtUserName.getValue().contains(" ")) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.username.space"));
			} else if (ValidatorUtil.isEmpty(txtPassword.getValue())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.password"));
			} else if (!txtPassword.getValue().equals(txtRetypePassword.getValue())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.password.missmatched"));
			} else if (!(txtPassword.getValue().length() >= min && txtPassword.getValue().length() <= max)) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.password.length", new String[] { String.valueOf(min), String.valueOf(max) }));
			} else if (!(oneLowerCaseMatcher.find() && oneUpperCaseMatcher.find() && oneDigitMatcher.find() && oneSpecialCharMatcher.find())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.password.complexity.mismatch"));
			} else if (lbAdminType.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.admintype"));
			} else if (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("CO_ADM") && (lbCo.getSelectedItem().getValue() == null)) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.co"));
			} else if (!isSysAdmin && lbRole.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.role"));
			} else if (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("MERCHANT") &&
				(comboAssignMerchant.getSelectedItem() == null || comboAssignMerchant.getSelectedItem().getValue() == null)) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.assignmerchant"));
			} else if (lbStatus.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.status"));
			} else if (ValidatorUtil.isEmpty(txtDescription.getValue())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.description"));
			} else if(txtName.getValue().isEmpty()) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.name"));
			} else if (ValidatorUtil.isSpecialCharacterIncluded(txtUserName.getValue().trim())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.special.character.username"));
			} else if (ValidatorUtil.isSpecialCharacterIncluded(txtName.getValue().trim())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.special.character.name"));
			} else if (ValidatorUtil.isEmpty(txtEmail.getValue())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.email"));
			} else if (!ValidatorUtil.isEmailValid(txtEmail.getValue())) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.valid.email"));
			} else if (dbEffDateFrom.getValue() == null) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.effdatefrom"));
			} else if (dbEffDateTo.getValue() == null) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.effdateto"));
			} else if (dbEffDateFrom.getValue() != null && dbEffDateTo.getValue() != null && (dbEffDateTo.getValue().before(dbEffDateFrom.getValue()))) {
				showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.date.from.greater"));
			} else {
				// The stored range uses these adjusted values from FormatterUtil, not the raw
				// Datebox dates.
				Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
				Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());

				// The login id must not exist yet. This check runs only after every field check
				// has passed, and it uses the username exactly as typed.
				User tempUser = userService.getUserByLoginId(txtUserName.getValue());

				if (tempUser != null) {
					showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.usernameexist"));
				} else {
					User user = new User();
					user.setLoginId(txtUserName.getValue());
					user.setType(((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode());
					// An organization is stored only for CO_ADM and MERCHANT users. For any other
					// type the company selection is ignored.
					if (user.getType().equalsIgnoreCase("CO_ADM") || user.getType().equalsIgnoreCase("MERCHANT")) {
						user.setOrganization(lbCo.getSelectedItem().getValue());
					}
					// The generator receives the typed password and sets the hashed form on the
					// user. The plain text is never passed to a User setter here.
					userPasswordGenerator.setHashedPasword(user, txtPassword.getValue());
					FunctionGroup functionGroup = new FunctionGroup();

					// For SYS_ADM or MRC_ADM, the group is searched in functionGroups by code. It
					// becomes null if that code was not among the loaded groups.
					if (isSysAdmin) {
						if (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("SYS_ADM")) {
							functionGroup = functionGroups.stream().filter(data -> data.getFunctionGroupCode().equalsIgnoreCase("SYS_ADM"))
								.findFirst().orElse(null);
						} else if (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("MRC_ADM")) {
							functionGroup = functionGroups.stream().filter(data -> data.getFunctionGroupCode().equalsIgnoreCase("MRC_ADMIN"))
							.findFirst().orElse(null);
						}
					} else {
						// Both values come straight from the selections, so a sub-company left on
						// its placeholder stores null.
						functionGroup = lbRole.getSelectedItem().getValue();
						user.setSubOrg(lbSubCo.getSelectedItem().getValue());
					}

					System.out.println("comboAssignMerchant.getSelectedItem()" + comboAssignMerchant.getSelectedItem());
					// A unit is attached whenever the combo has a selected item, whatever the
					// admin type.
					if (comboAssignMerchant.getSelectedItem() != null) {
						OrganizationUnit unit = comboAssignMerchant.getSelectedItem().getValue();
						user.setUnit(unit.getUnit());
					}
				
					user.setFunctionGroup(functionGroup);
					// Each new user gets a random UUID string as its security id.
					user.setSecurityId(UUID.randomUUID().toString());
					user.setStatus(((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode());
					user.setDescription(txtDescription.getValue());
					user.setEmail(txtEmail.getValue().trim());
					user.setEffectiveDateFrom(effectiveFrom);
					user.setEffectiveDateTo(effectiveTo);
					// The == check compares references. It holds because the stored value is the
					// same interned literal "1", while the "No" item's null gives false.
					user.setEnableMfaOtp(lbMfa.getSelectedItem().getValue() == "1");
					user.setName(txtName.getValue());

					// A BusinessException from saving is caught below and shown as the generic
					// failure message.
					userService.saveUser(user);

					Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.user.message.save.user"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");

					navigateTo("~./va/admin/systemsettingmanagement/userSearch.zul", null, winUserAdd);
				}
			}
		} catch (BusinessException e) {
			// Neither catch leaves the page, so the form keeps its values after a failure.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}

	/**
	 * Leaves the form without saving anything.
	 */
	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/userSearch.zul", null, winUserAdd);
	}

	/**
	 * Shows an exclamation-style error box. If showing it fails, the failure is only logged, so
	 * the calling check chain still ends normally.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} catch (Exception e) {
			logger.error(e);
		}
	}

}
