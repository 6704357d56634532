package draritor.va.core.service;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.SystemParameter;

/**
 * The system's named settings.
 */
@Service("systemParameterService")
public class SystemParameterService extends CommonService {

	public SystemParameter getSystemParameterByCode(String code) {
		return first(query("select p from SystemParameter p where p.systemParameterCode = :code", SystemParameter.class, "code", code));
	}
}
