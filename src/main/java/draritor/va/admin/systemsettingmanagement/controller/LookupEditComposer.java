/*
 * Builds a form that edits an existing Lookup passed in the "lookup" argument. doAfterCompose
 * fills the group list, selects the lookup's group and copies its code, value and status into the
 * inputs. onClick$btnSave validates the inputs, rejects a group and code pair that belongs to a
 * different lookup, writes the form values into that same object and updates it. It then records
 * an activity and returns to the lookup search page. Cancel navigates back without saving.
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
 * {@code LookupEditComposer} is the main class to handle logic for editing
 * {@code Lookup}
 */
public class LookupEditComposer extends CommonComposer {

	private static final long serialVersionUID = -1991291586446430364L;

	private static final Logger logger = Logger.getLogger(LookupEditComposer.class);

	private Window winLookupEdit;

	private Listbox lbLookupGroupCode;

	private Textbox txtLookupCode;

	private Textbox txtLookupValue;

	private Radiogroup rgrStatus;

	private Radio rdoStatusY;

	private Radio rdoStatusN;

	private Lookup lookup;

	private LookupService lookupService;

	private ActivityService activityService;

	private User admin;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		admin = ContextHelper.getUser();

		// The argument is required: its group code and status are dereferenced below, and a null
		// status would throw.
		lookup = (Lookup) arg.get("lookup");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");

		List<String> lookupGroups = lookupService.getLookupGroupCode();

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

			// equalsIgnoreCase returns false for a null group code, so only the placeholder stays
			// selected in that case.
			if (item.equalsIgnoreCase(lookup.getLookupGroupCode())) {
				listitem.setSelected(true);
			}
		}

		txtLookupCode.setValue(lookup.getLookupCode());
		txtLookupValue.setValue(lookup.getLookupValue());

		rdoStatusY.setValue("Y");
		rdoStatusN.setValue("N");

		// A status other than Y or N, ignoring case, leaves neither radio selected.
		if (lookup.getStatus().equalsIgnoreCase("Y")) {
			rdoStatusY.setSelected(true);
		} else if (lookup.getStatus().equalsIgnoreCase("N")) {
			rdoStatusN.setSelected(true);
		}

	}

	public void onClick$btnSave() {

		try {

			if (lbLookupGroupCode.getSelectedItem().getValue() == null) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.groupcode"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else if (ValidatorUtil.isEmpty(txtLookupCode.getValue())) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.code"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else if (ValidatorUtil.isEmpty(txtLookupValue.getValue())) {
				Messagebox.show(CommonFns.getLabel("va.core.lookup.message.select.lookup.value"),
						CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			} else {

				String lookupGroupCode = lbLookupGroupCode.getSelectedItem().getValue();
				Lookup tempLookup = lookupService.getLookupByGroupdCodeAndCode(lookupGroupCode,
						txtLookupCode.getValue());

				// Finding the lookup being edited is allowed, so saving with an unchanged group
				// and code passes; only a different lookup id counts as a clash.
				if (tempLookup != null && !tempLookup.getLookupId().equals(this.lookup.getLookupId())) {

					Messagebox.show(CommonFns.getLabel("va.core.lookup.message.codeexist"),
							CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
				} else {

					// Captures the group code before the setters overwrite it; the activity entry
					// is written with this earlier value.
					String oldCode = this.lookup.getLookupGroupCode();

					// The object from the argument is changed in place before the update call, so
					// if the update throws, it already holds the new values.
					this.lookup.setLookupGroupCode(lookupGroupCode);
					this.lookup.setLookupCode(txtLookupCode.getValue());
					this.lookup.setLookupValue(txtLookupValue.getValue());
					this.lookup.setStatus(rgrStatus.getSelectedItem().getValue());

					lookupService.updateLookup(this.lookup);
					activityService.createActivity(admin.getLoginId(), "Code : " + oldCode, "LOOKUP MANAGEMENT",
							"Admin editted " + oldCode, "APPROVE", "SETTLED", "");
					Messagebox.show(CommonFns.getLabel("va.core.lookup.message.save.lookup"),
							CommonFns.getLabel("va.common.success"), Messagebox.OK,
							"z-msgbox z-msgbox-information");

					navigateTo("~./va/admin/systemsettingmanagement/lookupSearch.zul", null, winLookupEdit);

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
		navigateTo("~./va/admin/systemsettingmanagement/lookupSearch.zul", null, winLookupEdit);
	}

}
