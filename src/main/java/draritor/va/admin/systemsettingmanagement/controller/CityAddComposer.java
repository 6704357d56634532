/*
 * Adds a city under the province passed in through arg, then returns to the city search page.
 * doAfterCompose must run before a save, since it fetches the city service and the province. The
 * save handler checks the code, then the value, and stops at the first empty one with an error
 * box. Otherwise it saves and navigates back, while cancel navigates back without saving.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.City;
import draritor.va.core.entity.Province;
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
 * Composer class for City add module.
 *
 */
public class CityAddComposer
	extends CommonComposer{

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -1286372917777393141L;

	/** The Constant logger. */
	private static final Logger logger = Logger
			.getLogger(CityAddComposer.class);
	
	private Window winCityAdd;
	private Textbox txtCityCode;
	private Textbox txtCityValue;
	
	private CityService cityService;
	
	/**
	 * Read from arg; if the caller passed none, the city is saved with a null province.
	 */
	private Province province;
	
	
	/** {@inheritDoc} */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		cityService = (CityService) SpringUtil
				.getBean("cityService");
		
		province = (Province) arg
				.get("province");
	}
	
	/**
	 * On click event for save button.
	 */
	public void onClick$btnSave() throws Exception {
		try {					
			// The code is checked before the value, so only one error box shows per click.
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
		    		City city = new City();
		    		city.setProvince(province);
		    		city.setCityCode(txtCityCode.getValue());
		    		city.setCityValue(txtCityValue.getValue());
		    		
			        cityService.saveCity(city);
	
					Messagebox
							.show(CommonFns
									.getLabel("va.admin.systemsettingmanagement.city.message.save.city"),
									CommonFns.getLabel("va.common.success"), Messagebox.OK,
									Messagebox.INFORMATION);
	
					// The same arg goes back to the search page, so it receives the province it
					// passed in.
					navigateTo(
							"~./va/admin/systemsettingmanagement/citySearch.zul",
							arg,
							winCityAdd);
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
				arg, winCityAdd);
	}
}
