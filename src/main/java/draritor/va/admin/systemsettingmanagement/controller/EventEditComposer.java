/*
 * Backs the edit-event form for an OrganizationEvent passed in through the composer's arg map
 * under the key organizationEvent. The code is shown in a read-only label, the name and dates can
 * change, and the same object is saved again. After a save an audit trail entry is written whose
 * before and after texts come from generateData, with the before text taken from the event read by
 * id at compose time. Audit failures are printed and ignored, so any save that completes is
 * followed by the success message and a return to the management page.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.AuditTrail;
import draritor.va.core.entity.OrganizationEvent;
import draritor.va.core.entity.User;
import draritor.va.core.service.AuditTrailService;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.exception.BusinessException;

import java.lang.reflect.Field;
import java.util.Date;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EventEditComposer extends CommonComposer {

	private static final long serialVersionUID = -7734506986911952759L;
	private static final Logger logger = Logger.getLogger(EventEditComposer.class);
	
	// - components - //
	private Window winEventEdit;
	private Label lblEventCode;
	private Textbox txtEventName;
	private Datebox dbStartedDate;
	private Datebox dbEndedDate;
	
	// - services - //
	private OrganizationEventService organizationEventService;
	
	// - vars - //
	private User admin;
	/**
	 * Set from arg in doAfterCompose, then edited in place and passed to save by
	 * onClick$btnUpdate.
	 */
	private OrganizationEvent organizationEvent;
	/**
	 * Loaded by id after the form is filled and before any edit; read only by generateData for the
	 * audit's before text.
	 */
	private OrganizationEvent before;
	private AuditTrailService auditTrailService;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.organizationEventService = (OrganizationEventService) SpringUtil.getBean("organizationEventService");
		
		admin = ContextHelper.getUser();
		
		// The key must match the one EventManagementComposer.getArgs puts in the map; a missing
		// entry leaves this null and bindComponents throws a NullPointerException on it.
		this.organizationEvent = (OrganizationEvent) arg.get("organizationEvent");
		// bindComponents runs before the stored values are copied in, so the stored end date
		// replaces its default just below, while the end constraint it set stays based on the
		// stored start (or now) plus one addDate step.
		bindComponents();
		lblEventCode.setValue(organizationEvent.getEventCode());
		txtEventName.setValue(organizationEvent.getEventName());
		dbStartedDate.setValue(organizationEvent.getStartedDate());
		dbEndedDate.setValue(organizationEvent.getEndedDate());
		auditTrailService = (AuditTrailService) SpringUtil.getBean("auditTrailService");
		before = organizationEventService.findOneById(organizationEvent.getEventId());
	}
	
	private void bindComponents() {
		// With no stored start, the current date is used, so the constraint built at the end of
		// this method has a date in both branches.
		if (organizationEvent.getStartedDate() == null) {
			dbStartedDate.setValue(new Date());
		}
		else {
			dbStartedDate.setValue(organizationEvent.getStartedDate());
		}
		dbEndedDate.setValue(FormatterUtil.addDate(dbStartedDate.getValue(), 1));
		
		// Same rule as the add form: a changed start moves the end constraint to after start plus
		// one addDate step, and a cleared start removes it.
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
						dbEndedDate.setConstraint("");
					}
				}
			}
		});
		
		dbEndedDate.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(FormatterUtil.addDate(dbStartedDate.getValue(), 1)));
	}
	@SuppressWarnings("unused")
	public void onClick$btnUpdate() throws InterruptedException {
		try {
			// Only the name and dates are checked here, in this order; the code is not edited on
			// this form.
			if (txtEventName.getValue().isEmpty()) {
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
			organizationEvent.setEventName(txtEventName.getValue());
			organizationEvent.setStartedDate(dbStartedDate.getValue());
			organizationEvent.setEndedDate(dbEndedDate.getValue());
			
			// A BusinessException from save skips the audit and the success message and goes to
			// the outer catch.
			organizationEventService.save(organizationEvent);
			
			// The audit is best effort: any exception from generateData or saveaudit is printed
			// and swallowed, so the save result is still reported.
			try {
				String stringbefore = generateData(before);
				String stringafter = generateData(organizationEvent);
				AuditTrail audit = new AuditTrail();
				audit.setCreatedDate(new Date());
				audit.setActor(admin.getLoginId());
				audit.setAction("Edit");
				audit.setMenu("Organization Event Management");
				audit.setBefore(stringbefore);
				audit.setOrganizationId(organizationEvent.getOrganization().getOrganizationId());
				audit.setAfter(stringafter);
				auditTrailService.saveaudit(audit);
			} catch (IllegalArgumentException | IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.eventmanagement.message.edit"), 
					CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			
			navigateTo("~./va/admin/systemsettingmanagement/eventManagement.zul", null, winEventEdit);
		}
		catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel() {
		navigateTo("~./va/admin/systemsettingmanagement/eventManagement.zul", null, winEventEdit);
	}
	
	/**
	 * Builds name:value pairs, each followed by a comma, for fields of the event's runtime class
	 * whose names contain eventCode, eventName, startedDate or endedDate, e.g.
	 * eventCode:EVT001,eventName:Launch,startedDate:...,endedDate:..., in the order
	 * getDeclaredFields returns them. Matching uses contains, so another field whose name includes
	 * one of these strings is added too. setAccessible lets private fields be read.
	 */
	public String generateData(OrganizationEvent event) throws IllegalArgumentException, IllegalAccessException{
		StringBuilder sb = new StringBuilder();
		for(Field field : event.getClass().getDeclaredFields()){
			field.setAccessible(true);
			
			String name = field.getName();
			Object value = field.get(event);
			
			if(name.contains("eventCode") || name.contains("eventName") || name.contains("startedDate") || name.contains("endedDate")){
				sb.append( name + ":" + value + "," );
			}
			
		}

		return sb.toString();
	}
}
