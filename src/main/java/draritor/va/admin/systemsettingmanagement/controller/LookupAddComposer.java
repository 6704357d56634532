/*
 * Builds a form that creates a new Lookup. doAfterCompose fills the group list with a placeholder
 * plus the groups from the service, preselects a group passed in the "lookupGroupCode" argument
 * and defaults the status to Y. onClick$btnSave validates the inputs, rejects a code already
 * present in the chosen group, then saves, records an activity and returns to the lookup search
 * page. Cancel returns to that page without saving.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * {@code LookupAddComposer} is the main class to handle logic for adding
 * {@code Lookup}
 */
public class LookupAddComposer extends CommonComposer {

	private static final long serialVersionUID = -1991291586446430364L;

	private static final Logger logger = Logger.getLogger(LookupAddComposer.class);

	private Window winLookupAdd;

	private Listbox lbLookupGroupCode;

	private Textbox txtLookupCode;

	private Textbox txtLookupValue;

	private Radiogroup rgrStatus;

	private Radio rdoStatusY;

	private Radio rdoStatusN;

	private LookupService lookupService;

	private ActivityService activityService;

	private User admin;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		admin = ContextHelper.getUser();

		// This argument is optional; when it is empty, only the placeholder item is selected.
		String lookupGroupCode = (String) arg.get("lookupGroupCode");

		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");

		List<String> lookupGroups = lookupService.getLookupGroupCode();

		// The placeholder holds a null value, and save treats a null selected value as no group
		// chosen.
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue(null);
		pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelect.setParent(lbLookupGroupCode);
		pleaseSelect.setSelected(true);

		for (String item : lookupGroups) {
			Listitem listitem = new Listitem();
			listitem.setValue(item);
			listitem.setLabel(item);
			listitem.setParent(lbLookupGroupCode);

			if (!ValidatorUtil.isEmpty(lookupGroupCode)) {
				// Matching ignores case, so an argument "abc" selects a group listed as "ABC".
				if (item.equalsIgnoreCase(lookupGroupCode)) {
					listitem.setSelected(true);
				}
			}
		}

		// These radio values become the stored status, and new lookups default to Y.
		rdoStatusY.setValue("Y");
		rdoStatusN.setValue("N");

		rdoStatusY.setSelected(true);

	}

	public void onClick$btnSave() {

		try {

			// The checks run in order and show only the first failure. The order is: group chosen,
			// code and value not blank after trimming, then code and value free of two adjacent
			// spaces (".*  .*" matches "A  B" but not "A B").
			if (lbLookupGroupCode.getSelectedItem().getValue() == null) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.groupcode"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else if (ValidatorUtil.isEmpty(txtLookupCode.getValue().trim())) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.code"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else if (ValidatorUtil.isEmpty(txtLookupValue.getValue().trim())) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.value"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else if (txtLookupCode.getValue().matches(".*  .*")) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.multiple.space.code"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else if (txtLookupValue.getValue().matches(".*  .*")) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.multiple.space.value"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else {

				// The raw, untrimmed text is used from here on for both the duplicate lookup and
				// the saved fields, so leading or trailing spaces are kept.
				String lookupGroupCode = lbLookupGroupCode.getSelectedItem().getValue();
				Lookup tempLookup = lookupService.getLookupByGroupdCodeAndCode(lookupGroupCode,
						txtLookupCode.getValue());

				// Any existing lookup with this group and code blocks the save.
				if (tempLookup != null) {
					Messagebox.show(CommonFns.getLabel("va.core.lookup.message.codeexist"),
							CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
				} else {

					Lookup lookup = new Lookup();
					lookup.setLookupGroupCode(lookupGroupCode);
					lookup.setLookupCode(txtLookupCode.getValue());
					lookup.setLookupValue(txtLookupValue.getValue());
					lookup.setStatus(rgrStatus.getSelectedItem().getValue());

					// The save happens first, then the activity entry with the admin login id and
					// the new code, then the success message and navigation.
					lookupService.saveLookup(lookup);
					activityService.createActivity(admin.getLoginId(), "Code : " + lookup.getLookupCode(),
							"LOOKUP MANAGEMENT", "Admin add " + lookup.getLookupCode(), "APPROVE", "SETTLED", "");
					Messagebox.show(CommonFns.getLabel("va.core.lookup.message.save.lookup"),
							CommonFns.getLabel("va.common.success"), Messagebox.OK,
							"z-msgbox z-msgbox-information");

					navigateTo("~./va/admin/systemsettingmanagement/lookupSearch.zul", null, winLookupAdd);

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
		navigateTo("~./va/admin/systemsettingmanagement/lookupSearch.zul", null, winLookupAdd);
	}

}
