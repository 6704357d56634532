/*
 * Backs the form for adding a province under a country. doAfterCompose takes the Country from the
 * arguments the page was opened with. The save handler checks that code and value are filled,
 * saves a new Province linked to that country and returns to the province search page. Save and
 * cancel both pass the same arguments back, so the search page gets the same country again.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Country;
import draritor.va.core.entity.Province;
import draritor.va.core.service.ProvinceService;
import draritor.va.core.service.exception.BusinessException;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ProvinceAddComposer extends CommonComposer {
	private static final long serialVersionUID = -1135436927585833493L;
	private static final Logger logger = Logger.getLogger(ProvinceAddComposer.class);
	
	private Window winProvinceAdd;
	private Textbox txtProvinceCode;
	private Textbox txtProvinceValue;
	
	//service
	private ProvinceService provinceService;
	
	private Country country;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		provinceService = (ProvinceService) SpringUtil.getBean("provinceService");
		
		// The country is read once from the "country" entry of the page arguments and is reused
		// for every province saved from this form.
		country = (Country) arg.get("country");
		
	}

	
	/**
	 * The code is checked before the value, and either one empty shows its own message and stops
	 * the save. A BusinessException from saving shows a generic failure message and keeps the user
	 * on the form.
	 */
	public void onClick$btnSave() throws Exception{
		try{
			if(txtProvinceCode.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.fill.province.code"), CommonFns.getLabel("va.common.error"), Messagebox.OK,
						"z-msgbox z-msgbox-exclamation");
			}else if(txtProvinceValue.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.fill.province.value"), CommonFns.getLabel("va.common.error"), Messagebox.OK,
						"z-msgbox z-msgbox-exclamation");
			}else{
				Province province = new Province();
				province.setCountry(country);
				province.setProvinceCode(txtProvinceCode.getValue());
				province.setProvinceValue(txtProvinceValue.getValue());
				
				provinceService.saveProvince(province);
				
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.message.save.province"), CommonFns.getLabel("va.common.success"),
					Messagebox.OK, "z-msgbox z-msgbox-information");
		
				// Passes the received arguments on unchanged, so the search page reopens for the
				// same country.
				navigateTo("~./va/admin/systemsettingmanagement/provinceSearch.zul", arg, winProvinceAdd);
			}
		}catch(BusinessException e){
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel() throws Exception {
		navigateTo("~./va/admin/systemsettingmanagement/provinceSearch.zul", arg, winProvinceAdd);
	}
}
