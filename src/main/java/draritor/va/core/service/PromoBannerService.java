package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.PromoBanner;

/**
 * The promotion and news banners, searched by part of their title, the newest first.
 */
@Service("promoBannerService")
public class PromoBannerService extends CommonService {

	public void save(PromoBanner banner) {
		store(banner);
	}

	public List<PromoBanner> searchByTitle(String title) {
		return query("select b from PromoBanner b where lower(b.title) like :title order by b.createdDate desc, b.promoBannerId desc", PromoBanner.class, "title", like(title)).getResultList();
	}
}
