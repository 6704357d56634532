/*
 * Drives the form that edits an existing user account, prefilling its widgets from the User passed
 * in the window arguments and writing the edited values back on save. doAfterCompose must run
 * first: it looks up the Spring services, fills each list, and wires listeners so that picking an
 * organization reloads the assignable merchant units and changing the start date re-constrains the
 * end date. The save handler runs an ordered chain of checks, copies the widget values onto the
 * same User object, persists it, logs an activity and returns to the user search page. A password
 * made by the reset button is kept in a field and only hashed onto the user during a later
 * successful save.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationUnit;
import draritor.va.core.entity.Unit;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.OrganizationUnitService;
import draritor.va.core.service.UnitService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.service.UserService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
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

/**
 * ZK composer whose widget fields are bound by id to the edit window; the user and admin fields
 * are shared by every handler below.
 */
public class UserEditComposer extends CommonComposer {

  private static final long serialVersionUID = -2392297886951584519L;
  private static final Logger logger = Logger.getLogger(UserEditComposer.class);

  private Window winUserEdit;
  private Textbox txtUserName;
  private Textbox txtEmail;
  private Listbox lbAdminType;
  private Listbox lbCo;
  private Listbox lbAssignMerchant;
  private Listbox lbRole;
  private Listbox lbStatus;
  private Textbox txtDescription;
  private Textbox txtName;
  private Datebox dbEffDateFrom;
  private Datebox dbEffDateTo;
  private Combobox comboAssignMerchant;
  private String coName;
  private Listbox lbMfa;

  /**
   * Placeholder rows carry a null value, so the save checks read a null selection value as
   * "nothing chosen".
   */
  private Listitem pleaseSelectType;
  private Listitem pleaseSelectCo;
  private Listitem pleaseSelectAssignMerchant;

  private User user;
  /**
   * The logged-in operator, used to scope the organization list and to attribute the activity
   * record.
   */
  private User admin;
  private UserService userService;
  private LookupService lookupService;
  private FunctionGroupService functionGroupService;
  private OrganizationService organizationService;
  private UserPasswordGenerator userPasswordGenerator;
  private ActivityService activityService;
  private UnitService unitService;
  private OrganizationUnitService organizationUnitService;
  /**
   * Holds every function group found, including the two codes hidden from the role list, so save
   * can still assign them to admin types.
   */
  private List<FunctionGroup> functionGroups = new ArrayList<>();
  /**
   * Set only by the reset button and read only by save; stays null when no reset happened, and
   * save then leaves the stored password alone.
   */
  private String generatedPassword;

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    // Template args
    user = (User) this.arg.get("user");
    // The edited user is expected in the window arguments; every later line dereferences it.
    admin = ContextHelper.getUser();

    // services
    userService = (UserService) SpringUtil.getBean("userService");
    lookupService = (LookupService) SpringUtil.getBean("lookupService");
    functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
    organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
    userPasswordGenerator = (UserPasswordGenerator) SpringUtil.getBean("userPasswordGenerator");
    activityService = (ActivityService) SpringUtil.getBean("activityService");
    unitService = (UnitService) SpringUtil.getBean("unitService");
    organizationUnitService = (OrganizationUnitService) SpringUtil.getBean("organizationUnitService");

    // User Name
    this.txtUserName.setValue(user.getLoginId());
    // Login id is shown but locked, so the duplicate check on save normally finds this same user.
    this.txtUserName.setDisabled(true);

    // Email
    this.txtEmail.setValue(this.user.getEmail());

    // Admin Type
    pleaseSelectType = new Listitem();
    pleaseSelectType.setValue(null);
    pleaseSelectType.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
    pleaseSelectType.setParent(lbAdminType);
    pleaseSelectType.setSelected(true);

    // Please Select CO
    pleaseSelectCo = new Listitem();
    pleaseSelectCo.setValue(null);
    // Labelled with the user's current organization name, so the name lookups below find that
    // organization through the selected row's label even though its value is null.
    pleaseSelectCo.setLabel(user.getOrganization() == null ? CommonFns.getLabel("va.common.pleaseselect")
                                                           : user.getOrganization().getName());
    pleaseSelectCo.setParent(lbCo);
    pleaseSelectCo.setSelected(true);

		// Please Select Assign Merchant
		if (!this.user.getType().equals("MERCHANT")) {
			// Assigning a merchant unit only applies to MERCHANT users, so the unit picker is
			// locked for every other type.
			this.comboAssignMerchant.setDisabled(true);
		}
		else {
			this.lbCo.setDisabled(false);
			this.pleaseSelectCo.setSelected(true);
			this.comboAssignMerchant.setDisabled(false);
			// The selected row here is the placeholder, whose label is the user's organization
			// name, so this loads that organization's units.
			Organization org = this.organizationService.findOrganizationByName(this.lbCo.getSelectedItem().getLabel());
			if (org != null) {
				List<OrganizationUnit> units = this.organizationUnitService
						.findOrganizationUnitByOrganizationId(org.getOrganizationId());
				this.comboAssignMerchant.getItems().clear();
				for (OrganizationUnit unit : units) {
					// The user's current unit is skipped here and appended once as the selected
					// entry below, so it is not listed twice; this reads user.getUnit(), so a
					// merchant user must already carry a unit.
					if (!unit.getUnit().getName().equals(this.user.getUnit().getName())) {
						Comboitem comboitem = new Comboitem(unit.getUnit().getName());
						comboitem.setValue(null);
						comboitem.setLabel(unit.getUnit().getName());
						this.comboAssignMerchant.appendChild(comboitem);
					}
				}
			}
			Comboitem pleaseSelectItem = new Comboitem();
			pleaseSelectItem.setValue(null);
			pleaseSelectItem.setLabel(this.user.getUnit().getName() == null ? CommonFns.getLabel("va.common.pleaseselect")
					: this.user.getUnit().getName());
			this.comboAssignMerchant.appendChild(pleaseSelectItem);
			// Preselecting the current unit means save keeps it unless the operator picks another
			// from the picker.
			this.comboAssignMerchant.setSelectedItem(pleaseSelectItem);

			this.pleaseSelectAssignMerchant = new Listitem();
			this.pleaseSelectAssignMerchant.setValue(null);
			this.pleaseSelectAssignMerchant.setLabel(this.user.getUnit().getName());
			this.pleaseSelectAssignMerchant.setParent(this.lbAssignMerchant);
			this.pleaseSelectAssignMerchant.setSelected(true);
		}

    // Re-enables the organization and role lists for CO_ADM and MERCHANT, and the unit picker too
    // for MERCHANT; any other type leaves the organization list enabled but resets it to the
    // placeholder. No branch disables a widget.
    this.lbAdminType.addEventListener("onSelect", new SerializableEventListener<Event>() {
      private static final long serialVersionUID = -8255625186429200505L;

      @Override
      public void onEvent(Event event) throws Exception {
        String eventName = event.getName();
        if (eventName.equals("onSelect")) {
          Lookup lookup = lbAdminType.getSelectedItem().getValue();
          if (lookup != null && lookup.getLookupCode().equalsIgnoreCase("CO_ADM")) {
            lbCo.setDisabled(false);
            lbCo.setDisabled(false);
            lbRole.setDisabled(false);
          } else if (lookup != null && lookup.getLookupCode().equalsIgnoreCase("MERCHANT")) {
            lbCo.setDisabled(false);
            lbRole.setDisabled(false);
            comboAssignMerchant.setDisabled(false);
          } else {
            lbCo.setDisabled(false);
            pleaseSelectCo.setSelected(true);
            lbCo.setDisabled(false);
            pleaseSelectCo.setSelected(true);
          }
        }
      }
    });

    Organization org = organizationService.findOrganizationByName(lbCo.getSelectedItem().getLabel());
    if (org != null) {
      organizationUnitService.findOrganizationUnitByOrganizationId(org.getOrganizationId());
    }

    // Lookups
    // Please select Admin Type
    List<Lookup> userTypes = lookupService.getLookupByLookupGroupCode("USER_TYPE", 0, -1);
    for (Lookup lookup : userTypes) {
      Listitem listitem = new Listitem();
      listitem.setValue(lookup);
      listitem.setLabel(lookup.getLookupValue());
      listitem.setParent(this.lbAdminType);
      if (user.getType().equalsIgnoreCase(lookup.getLookupCode())) {
        listitem.setSelected(true);
      }
    }

    // MFA
    HashMap<String, String> map = new HashMap<String, String>();
    // The Yes row carries "1" and the No row null, which save turns back into the boolean MFA
    // flag.
    map.put("Yes", "1");
    map.put("No", null);
    for (String key : map.keySet()) {
      Listitem listitem = new Listitem();
      listitem.setValue(map.get(key));
      listitem.setLabel(key);
      listitem.setParent(this.lbMfa);
    }

    // Select Mfa
    lbMfa.setSelectedIndex(user.getEnableMfaOtp() ? 1 : 0);

    // Any admin other than SYS_ADM who belongs to an organization gets the search narrowed by
    // their organization name; a system admin passes null.
    if (!admin.getType().equals("SYS_ADM") && admin.getOrganization() != null) {
      this.coName = admin.getOrganization().getName();
    }
    List<Organization> organizations = organizationService.searchOrganizations(coName, null, null,
                                                                               null, null, 0, -1);
    // Co Data
    for (Organization organization : organizations) {
      Listitem listitem = new Listitem();
      listitem.setValue(organization);
      listitem.setLabel(organization.getName());
      listitem.setParent(this.lbCo);
      // Compares organization codes case-insensitively, so a code stored as "abc" still matches an
      // organization coded "ABC".
      if (user.getOrganization() != null
          && user.getOrganization().getOrganizationCode().equalsIgnoreCase(organization.getOrganizationCode())) {
        listitem.setSelected(true);
        this.lbCo.setDisabled(false);
      }
    }

    // Rebuilds the unit picker from the chosen organization's units, each item holding its
    // OrganizationUnit; save later resolves the unit by the item's label, not this value.
    this.lbCo.addEventListener("onSelect", new SerializableEventListener<Event>() {
      private static final long serialVersionUID = -8255625186429200505L;

      @Override
      public void onEvent(Event event) throws Exception {
        String eventName = event.getName();
        if (eventName.equals("onSelect")) {
          Organization org = organizationService.findOrganizationByName(lbCo.getSelectedItem().getLabel());
          if (org != null) {
            List<OrganizationUnit> units = organizationUnitService.findOrganizationUnitByOrganizationId(org.getOrganizationId());
            comboAssignMerchant.getItems().clear();
            for (OrganizationUnit unit : units) {
              Comboitem comboitem = new Comboitem(unit.getUnit().getName());
              comboitem.setValue(unit);
              comboitem.setParent(comboAssignMerchant);
            }
          }
        }
      }
    });

    // Fills the shared functionGroups field read by both the role list below and the admin branch
    // of save.
    functionGroups = functionGroupService.searchFunctionGroup(null, null, "2", 0, -1);

    Listitem pleaseSelectRole = new Listitem();
    pleaseSelectRole.setValue(null);
    pleaseSelectRole.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
    pleaseSelectRole.setParent(lbRole);
    pleaseSelectRole.setSelected(true);

    // Role Function Group
    for (FunctionGroup functionGroup : functionGroups) {
      // Hide the system admin and merchant admin roles
      if (functionGroup.getFunctionGroupCode().equalsIgnoreCase("SYS_ADM")
          || functionGroup.getFunctionGroupCode().equalsIgnoreCase("MRC_ADMIN"))
        continue;

      Listitem listitem = new Listitem();
      listitem.setValue(functionGroup);
      listitem.setLabel(functionGroup.getName());
      listitem.setParent(this.lbRole);
      // Reads user.getFunctionGroup() for every visible group, so the edited user must already
      // have a function group.
      if (functionGroup.getFunctionGroupCode().equalsIgnoreCase(user.getFunctionGroup().getFunctionGroupCode())) {
        listitem.setSelected(true);
      }
    }

    // Status
    List<Lookup> statuses = lookupService.getLookupByLookupGroupCode("STATUS", 0, -1);
    // Status works like admin type: a null-valued placeholder, then one Lookup row per status,
    // preselecting the one whose code matches the user's status.
    Listitem pleaseSelectStatus = new Listitem();
    pleaseSelectStatus.setValue(null);
    pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
    pleaseSelectStatus.setParent(this.lbStatus);
    pleaseSelectStatus.setSelected(true);
    for (Lookup lookup : statuses) {

      Listitem listitem = new Listitem();
      listitem.setValue(lookup);
      listitem.setLabel(lookup.getLookupValue());
      listitem.setParent(this.lbStatus);
      if (lookup.getLookupCode().equalsIgnoreCase(user.getStatus())) {
        listitem.setSelected(true);
      }
    }

    // Description
    this.txtDescription.setValue(user.getDescription());

    // Date From and Date To
    this.dbEffDateFrom.setValue(user.getEffectiveDateFrom());
    this.dbEffDateTo.setValue(user.getEffectiveDateTo());

    // Name
    this.txtName.setValue(user.getName());

    // Keeps the end date after the chosen start date; clearing the start date falls back to
    // forbidding past dates.
    this.dbEffDateFrom.addEventListener("onChange", new SerializableEventListener<Event>() {
      private static final long serialVersionUID = 6378193884982323408L;

      @Override
      public void onEvent(Event event) throws Exception {
        String eventName = event.getName();
        if (eventName.equals("onChange")) {
          if (dbEffDateFrom.getValue() != null) {
            dbEffDateTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
          } else {
            dbEffDateTo.setConstraint("no past");
          }
        }
      }
    });
    // Set once at load because the change listener only fires after the operator edits the start
    // date.
    this.dbEffDateTo.setConstraint("no past");
  }

  /**
   * Checks run in a fixed order and only the first failure is shown; the user object is changed
   * only after every check passes and the login id is free.
   */
  public void onClick$btnSave() {
    try {
      // SYS_ADM and MRC_ADM types are exempt from picking a role, since save takes their function
      // group from the loaded list instead.
      boolean isSysAdmin = false;

      if (lbAdminType.getSelectedItem().getValue() != null && (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("SYS_ADM")
          || ((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("MRC_ADM"))) {
        isSysAdmin = true;
      }

      if (lbCo.getSelectedItem().getValue() == "Please Select")
        lbCo.getSelectedItem().setValue(null);

      if (ValidatorUtil.isEmpty(txtUserName.getValue())) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.username"));
      } else if (txtUserName.getValue().contains(" ")) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.username.space"));
      } else if (lbAdminType.getSelectedItem().getValue() == null) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.admintype"));
      } else if ((((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("CO_ADM")
          && lbCo.getSelectedItem().getValue() == null)) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.co"));
      } else if ((((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("MERCHANT")
          && lbCo.getSelectedItem().getValue() == null)) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.co"));
      } else if (!isSysAdmin && lbRole.getSelectedItem().getValue() == null) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.role"));
      } else if ((((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("MERCHANT")
          && (comboAssignMerchant.getSelectedItem() == null || comboAssignMerchant.getSelectedItem().getLabel() == null))) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.assignmerchant"));

      } else if (lbStatus.getSelectedItem().getValue() == null) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.status"));
      } else if (ValidatorUtil.isEmpty(txtDescription.getValue())) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.required.description"));
      }
      else if (txtName.getValue().isEmpty()) {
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
      } else if (dbEffDateFrom.getValue() != null && dbEffDateTo.getValue() != null && dbEffDateTo.getValue().before(dbEffDateFrom.getValue())) {
        showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.date.from.greater"));
      } else {

        // Both dates go through FormatterUtil helpers before they are stored on the user.
        Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
        Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
        User tempUser = userService.getUserByLoginId(txtUserName.getValue());
        System.out.println(tempUser.getUserId()+" "+user.getUserId());
        // Another account with the same login id blocks the save, while finding this same user by
        // id is allowed.
        if (tempUser != null && !tempUser.getUserId().equals(user.getUserId())) {
          showError(CommonFns.getLabel("va.systemsettingmanagement.user.message.usernameexist"));
        } else {

          // The old login id is kept for the activity message, since setLoginId overwrites it
          // next.
          String oldLoginId = user.getLoginId();
          user.setLoginId(txtUserName.getValue());
          user.setType(((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode());
          // Only CO_ADM and MERCHANT types take the organization from the list; other types keep
          // whatever organization the user already had.
          if (user.getType().equalsIgnoreCase("CO_ADM")) {
            user.setOrganization(lbCo.getSelectedItem().getValue());
          }
          if (user.getType().equalsIgnoreCase("MERCHANT")) {
            user.setOrganization(lbCo.getSelectedItem().getValue());
            System.out.println("MERCHANT CO" +  (Organization) lbCo.getSelectedItem().getValue());
            Organization organization = lbCo.getSelectedItem().getValue();
            System.out.println("MERCHANT CO" +  organization.getOrganizationId());
          }
          // Hashes the reset password onto the user only when the reset button was pressed during
          // this edit.
          if (!ValidatorUtil.isEmpty(generatedPassword)) {
            userPasswordGenerator.setHashedPasword(user, generatedPassword);
          }
          
          FunctionGroup functionGroup = new FunctionGroup();
          if(isSysAdmin) {
			// Lookup code MRC_ADM maps to function group code MRC_ADMIN; if the matching group is
			// missing, orElse leaves a null function group.
			if (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode().equalsIgnoreCase("SYS_ADM")) {
				functionGroup = functionGroups.stream()
						.filter(data -> data.getFunctionGroupCode().equalsIgnoreCase("SYS_ADM")).findFirst().orElse(null);
			} else if (((Lookup) lbAdminType.getSelectedItem().getValue()).getLookupCode()
					.equalsIgnoreCase("MRC_ADM")) {
				functionGroup = functionGroups.stream()
						.filter(data -> data.getFunctionGroupCode().equalsIgnoreCase("MRC_ADMIN")).findFirst()
						.orElse(null);

			}
		} else {
			functionGroup = lbRole.getSelectedItem().getValue();
		}
		
          user.setFunctionGroup(functionGroup);
          user.setStatus(((Lookup) lbStatus.getSelectedItem().getValue()).getLookupCode());
          user.setDescription(txtDescription.getValue());
          System.out.println("comboAssignMerchant.getSelectedItem()" +  comboAssignMerchant.getSelectedItem());
          // Any selected unit item is resolved by its label through the unit service, even for
          // non-merchant users.
          if(comboAssignMerchant.getSelectedItem()!= null) {
          Unit unit = unitService.findOneByName(comboAssignMerchant.getSelectedItem().getLabel());
          user.setUnit(unit);
          }
          user.setEffectiveDateFrom(effectiveFrom);
          user.setEffectiveDateTo(effectiveTo);
          user.setName(txtName.getValue().trim());
          user.setEmail(txtEmail.getValue().trim());
          user.setEnableMfaOtp(lbMfa.getSelectedItem().getValue() == "1" ? true : false);
          userService.updateUser(user);
    	  
    	  // The activity target names the user's organization and code when there is one,
    	  // otherwise SYSTEM_ADMIN.
    	  activityService.createActivity(admin.getLoginId(),
                  user.getOrganization()!=null ?"CO :" +user.getOrganization().getName()+ " "+user.getOrganization().getOrganizationCode() :"SYSTEM_ADMIN", "USER MANAGEMENT",
                  "Admin user " + admin.getLoginId() + " Edited " + oldLoginId, "APPROVE", "SETTLED", "");
          
          Messagebox.show(CommonFns.getLabel("va.systemsettingmanagement.user.message.save.user"), CommonFns.getLabel("va.common.success"), Messagebox.OK,
              Messagebox.INFORMATION);

          navigateTo("~./va/admin/systemsettingmanagement/userSearch.zul", null, this.winUserEdit);
        }
      }
    } catch (BusinessException e) {
      logger.error(e);
      Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
    } catch (Exception e) {
    	e.printStackTrace();
    	Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
    }
  }

  public void onClick$btnCancel() {
    navigateTo("~./va/admin/systemsettingmanagement/userSearch.zul", null, this.winUserEdit);
  }

  /**
   * The new password is shown to the operator in plain text and is not saved until the save button
   * succeeds; cancelling discards it.
   */
  public void onClick$btnResetPassword() {
    generatedPassword = generatePassword();
    try {
      Messagebox.show(generatedPassword, CommonFns.getLabel("va.systemsettingmanagement.user.message.passwordreseted"),
                      Messagebox.OK, Messagebox.INFORMATION);
    } catch (Exception e) {
      logger.error(e);
    }
  }

  /**
   * Draws 8 characters uniformly from 62 letters and digits with SecureRandom, giving 62^8, about
   * 2.18e14, possible passwords.
   */
  public String generatePassword() {
    String AB = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    Random rnd = new SecureRandom();
    int length = 8;
    StringBuilder pwd = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      pwd.append(AB.charAt(rnd.nextInt(AB.length())));
    }
    return pwd.toString().trim();
  }

  /**
   * Exceptions from showing the message box are logged and swallowed, so a failed dialog does not
   * abort the save handler.
   */
  private void showError(String message) {
    try {
      Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
    } catch (Exception e) {
      logger.error(e);
    }
  }

}
