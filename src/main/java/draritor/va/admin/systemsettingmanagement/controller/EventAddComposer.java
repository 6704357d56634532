/*
 * Backs the add-event form: it defaults the start date to now and the end date to one addDate step
 * later, keeps the end box constrained relative to the start, and on save checks the inputs in a
 * fixed order before creating an OrganizationEvent for the logged-in user's organization. The
 * service and user are looked up once in doAfterCompose and reused by the save handler. Save and
 * cancel both return to the event management page, and a failed check shows a message and keeps
 * the form open.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.OrganizationEvent;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EventAddComposer extends CommonComposer {
	
	private static final long serialVersionUID = 4373139898006310385L;
	private static final Logger logger = Logger.getLogger(EventAddComposer.class);
	
	// - components - //
	private Window winEventAdd;
	/**
	 * Read only in onClick$btnSave, where the value must be non-empty, 6 to 10 characters long and
	 * not already found by findOneByEventCode.
	 */
	private Textbox txtEventCode;
	private Textbox txtEventName;
	private Datebox dbStartedDate;
	private Datebox dbEndedDate;
	
	// - services - //
	private OrganizationEventService organizationEventService;
	
	// - vars - //
	private User admin;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The service and admin are fetched once per form; admin's organization is the one every
		// new event is saved under.
		this.organizationEventService = (OrganizationEventService) SpringUtil.getBean("organizationEventService");
		
		admin = ContextHelper.getUser();
		
		bindComponents();
	}
	
	private void bindComponents() {
		// The default end date is derived from this start value, so the start must be set first.
		dbStartedDate.setValue(new Date());
		dbEndedDate.setValue(FormatterUtil.addDate(dbStartedDate.getValue(), 1));
		
		// Recomputes the end box constraint on each change of the start; clearing the start sets
		// an empty constraint so the end box is no longer limited.
		dbStartedDate.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -5818255426587958999L;

			@Override
	        public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onChange")) {
					if (dbStartedDate.getValue() != null) {
						dbEndedDate.setConstraint(
								"after " + FormatterUtil.dateboxConstraintFormat(FormatterUtil.addDate(dbStartedDate.getValue(), 1)));
					}
					else {
						dbEndedDate.setConstraint(
								"");
					}
				}
			}
		});
		
		// Sets the first constraint from the default start, because the listener above runs only
		// when the start box changes.
		dbEndedDate.setConstraint("after " + 
				FormatterUtil.dateboxConstraintFormat(FormatterUtil.addDate(dbStartedDate.getValue(), 1)));
	}
	
	@SuppressWarnings("unused")
	public void onClick$btnSave() throws InterruptedException {
		try {
			// Checks run in this order and each failure returns after its message: empty code,
			// then code length, then duplicate code, name, start and end. An empty code gets the
			// fill-code message rather than the length message.
			if (txtEventCode.getValue().isEmpty()) {
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.fill.code"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
				return;
			}
			else if (txtEventCode.getValue().length() >= 6 && txtEventCode.getValue().length() <= 10) {
				if (organizationEventService.findOneByEventCode(txtEventCode.getValue()) != null) {
					Messagebox.show(
							CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.fill.new.code.registered"), 
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
					return;
				}
				else if (txtEventName.getValue().isEmpty()) {
					Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.fill.name"), 
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
					return;
				}
				else if (dbStartedDate.getValue() == null) {
					Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.fill.start.date"), 
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
					return;
				}
				else if (dbEndedDate.getValue() == null) {
					Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.fill.end.date"), 
							CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
					return;
				}
				OrganizationEvent newEvent = new OrganizationEvent();
				newEvent.setEventCode(txtEventCode.getValue());
				newEvent.setEventName(txtEventName.getValue());
				newEvent.setStartedDate(dbStartedDate.getValue());
				newEvent.setEndedDate(dbEndedDate.getValue());
				newEvent.setOrganization(admin.getOrganization());
				organizationEventService.save(newEvent);
				
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.message.save"), 
						CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
				
				navigateTo("~./va/admin/systemsettingmanagement/eventManagement.zul", null, winEventAdd);
			}
			else {
				Messagebox.show(CommonFns.getLabel(
						"va.admin.systemsettingmanagement.eventmanagement.fill.code.must.between.six.nten"), 
						CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
				return;
			}
		}
		catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/eventManagement.zul", null, winEventAdd);
	}
}
