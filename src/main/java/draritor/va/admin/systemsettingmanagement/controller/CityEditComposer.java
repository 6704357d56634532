/*
 * Edits the city passed in through arg and returns to the city search page. doAfterCompose fetches
 * the city service, takes the city from arg and copies its code and value into the two text boxes.
 * The save handler rejects an empty code first and an empty value second, each with an error box.
 * Otherwise it writes both values onto that same city object, updates it and navigates back.
 * Cancel navigates back without changing anything.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.City;
import draritor.va.core.service.CityService;
import draritor.va.core.service.exception.BusinessException;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer class for City edit module.
 *
 */
public class CityEditComposer
	extends CommonComposer{

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 7914656905924564404L;

	/** The Constant logger. */
	private static final Logger logger = Logger
			.getLogger(CityEditComposer.class);
	
	private Window winCityEdit;
	private Textbox txtCityCode;
	private Textbox txtCityValue;
	
	//services
	private CityService cityService;
	
	// current record
	private City city;

	/** {@inheritDoc} */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		cityService = (CityService) SpringUtil
				.getBean("cityService");
		
		// The caller must put a city under the key "city"; without it the next line throws a
		// NullPointerException.
		city = (City) arg
				.get("city");
		
		txtCityCode.setValue(city.getCityCode());
		txtCityValue.setValue(city.getCityValue());
	}
	
	/**
	 * On click event for save button.
	 */
	public void onClick$btnSave() throws Exception {
		try {					
			if (txtCityCode.getValue().isEmpty()) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.city.fill.city.code"),
						CommonFns.getLabel("va.common.error"),Messagebox.OK,
						Messagebox.EXCLAMATION);
			}else if (txtCityValue.getValue().isEmpty()) {
				Messagebox.show(
						CommonFns.getLabel("va.admin.systemsettingmanagement.city.fill.city.value"),
						CommonFns.getLabel("va.common.error"),Messagebox.OK,
						Messagebox.EXCLAMATION);
			}else {
			    	// update the current record
			    	city.setCityCode(txtCityCode.getValue());
			    	city.setCityValue(txtCityValue.getValue());
			    						    	
			    	cityService.updateCity(city);
					
					Messagebox
							.show(CommonFns
									.getLabel("va.admin.systemsettingmanagement.city.message.save.city"),
									CommonFns.getLabel("va.common.success"), Messagebox.OK,
									Messagebox.INFORMATION);
	
					navigateTo(
							"~./va/admin/systemsettingmanagement/citySearch.zul",
							arg,
							winCityEdit);
				}
			} catch (BusinessException e) {
				logger.error(e);
				Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
			}	

	}
	
	/**
	 * On click event for cancel button.
	 */
	public void onClick$btnCancel() throws Exception {
		navigateTo("~./va/admin/systemsettingmanagement/citySearch.zul",
				arg, winCityEdit);
	}
}
