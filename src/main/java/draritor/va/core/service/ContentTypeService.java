package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.ContentType;

/**
 * The types of e-mail and SMS contents.
 */
@Service("contentTypeService")
public class ContentTypeService extends CommonService {

	/** The types of the auth type ("EMAIL" or "SMS"), in a list the caller may sort. */
	public List<ContentType> findAllByAuthType(String authType) {
		return query("select t from ContentType t where t.authType = :authType", ContentType.class, "authType", authType).getResultList();
	}
}
