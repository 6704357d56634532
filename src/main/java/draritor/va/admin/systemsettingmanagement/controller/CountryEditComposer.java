/*
 * Handles the form that edits one country passed in the page arguments. It fills both text boxes
 * from that country. On save it checks that the code and then the value are filled in, writes them
 * into the same Country object and sends it to updateCountry, then returns to the country list.
 * Cancel returns without saving, and failures are shown in message boxes.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Country;
import draritor.va.core.service.CountryService;
import draritor.va.core.service.exception.BusinessException;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CountryEditComposer extends CommonComposer{

	private static final long serialVersionUID = -8178158287098696281L;
	private static final Logger logger = Logger.getLogger(CountryEditComposer.class);
	
	private Window winCountryEdit;
	
	private Textbox txtCountryCode;
	private Textbox txtCountryValue;
	
	private CountryService countryService;
	
	private Country country;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		countryService = (CountryService) SpringUtil.getBean("countryService");
		// The country comes from the argument map built by the search page's getArgs. A null one
		// stops composition with a NullPointerException on the next line.
		country = (Country) arg.get("country");
		txtCountryCode.setValue(country.getCountryCode());
		txtCountryValue.setValue(country.getCountryValue());
	}
	

	public void onClick$btnSave(){
		try {
			// Checks run in the same order as on the add form: only the first empty field is
			// reported, and the values are not trimmed.
			if(txtCountryCode.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.fill.country.code"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else if(txtCountryValue.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.fill.country.value"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else{
				// The new values are written into the object from the arguments before the update
				// call. It therefore holds them even if updateCountry fails.
				country.setCountryCode(txtCountryCode.getValue());
				country.setCountryValue(txtCountryValue.getValue());
				countryService.updateCountry(country);
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.message.edit.country"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
				navigateTo("~./va/admin/systemsettingmanagement/countrySearch.zul", null, winCountryEdit);
			}
		} catch (BusinessException e) {
			// On BusinessException the error is logged and shown. The form stays open with the
			// entered values.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			
		} catch (Exception e) {
			// Other exceptions are printed to standard error and shown with the generic failure
			// message.
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel(){
		// Leaving discards the typed changes, since the Country object is only changed on save.
		navigateTo("~./va/admin/systemsettingmanagement/countrySearch.zul", null, winCountryEdit);
	}
}
