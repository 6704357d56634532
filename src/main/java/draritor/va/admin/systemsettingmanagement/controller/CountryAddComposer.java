/*
 * Handles the form that creates a country. On save it checks that the code and then the value are
 * filled in, builds a new Country from them, stores it through the country service and returns to
 * the country list. Each failure is reported in a message box, and cancel returns to the list
 * without saving. doAfterCompose must run first to look up the service.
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

public class CountryAddComposer extends CommonComposer{

	private static final long serialVersionUID = -2443098815285503759L;
	private static final Logger logger = Logger.getLogger(CountryAddComposer.class);
	
	private Window winCountryAdd;
	private Textbox txtCountryCode;
	private Textbox txtCountryValue;
	
	private CountryService countryService;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		countryService = (CountryService) SpringUtil.getBean("countryService");
	}
	
	public void onClick$btnSave(){
		try {
			// Only the first empty field is reported. isEmpty is used without trimming, so a value
			// made only of spaces passes.
			if(txtCountryCode.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.fill.country.code"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else if(txtCountryValue.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.fill.country.value"), CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else{
				Country country = new Country();
				country.setCountryCode(txtCountryCode.getValue());
				country.setCountryValue(txtCountryValue.getValue());
				// If saveCountry throws BusinessException, the error is logged, a failure message is
				// shown and the form stays open.
				countryService.saveCountry(country);
				// The success text appends the saved code and value straight after the label text.
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.country.message.save.country").concat("code : ").concat(country.getCountryCode()).concat("value : ").concat(country.getCountryValue()), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
				// No arguments are passed to the country list.
				navigateTo("~./va/admin/systemsettingmanagement/countrySearch.zul", null, winCountryAdd);
			}
		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			
		} catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel(){
		navigateTo("~./va/admin/systemsettingmanagement/countrySearch.zul",null,winCountryAdd);
	}
}
