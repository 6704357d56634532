/*
 * Edits an existing province that the caller passes in the page's argument map under "province".
 * doAfterCompose looks up the province service, takes that province and copies its code and value
 * into the two textboxes. Save checks that both boxes are filled, writes them back onto the same
 * province object, updates it through the service and returns to the province search page. Cancel
 * returns there without saving. Both buttons pass the unchanged argument map back.
 */
package draritor.va.admin.systemsettingmanagement.controller;

import draritor.va.core.controller.CommonComposer;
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

/**
 * <p>Page Controller for mt_province menu</p>
 *
 */
public class ProvinceEditComposer extends CommonComposer {

	private static final long serialVersionUID = -7113898767968992979L;

	private static final Logger logger = Logger.getLogger(ProvinceEditComposer.class);	
	private Window winProvinceEdit;	
	private Textbox txtProvinceCode;
	private Textbox txtProvinceValue;
	
	private ProvinceService provinceService;
	private Province province;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		provinceService = (ProvinceService) SpringUtil.getBean("provinceService");
		
		// The argument map must hold a "province" entry; if it is missing, the next line throws a
		// NullPointerException.
		province = (Province) arg.get("province");
		txtProvinceCode.setValue(province.getProvinceCode());
		txtProvinceValue.setValue(province.getProvinceValue());
	}
	
	/**
	 * save  mt_province
	 */
	public void onClick$btnSave() throws Exception {		
		try{
			
			// The code is checked before the value, so one click reports only the first empty
			// field.
			if(txtProvinceCode.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.fill.province.code"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}else if(txtProvinceValue.getValue().isEmpty()){
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.fill.province.value"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			}else{
				
				// The province object is changed in place before the update call, so if
				// updateProvince throws, it still holds the typed values.
				province.setProvinceCode(txtProvinceCode.getValue());
				province.setProvinceValue(txtProvinceValue.getValue());
				
				provinceService.updateProvince(province);
				Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.province.message.save.province"), CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);	
				// Passing the same arg map back lets the search page read its "country" entry
				// again, which its doAfterCompose requires.
				navigateTo("~./va/admin/systemsettingmanagement/provinceSearch.zul", arg, winProvinceEdit);
			}
		}catch (BusinessException e) {
			// A BusinessException is logged and shown; the user stays on this page.
			logger.error(e);
			Messagebox.show(CommonFns.getLabel("va.common.message.failed"), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
		}
	}
	
	public void onClick$btnCancel() throws Exception{
		navigateTo("~./va/admin/systemsettingmanagement/provinceSearch.zul", arg, winProvinceEdit);		
	}
}
