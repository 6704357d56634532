package draritor.va.core.service;

import java.util.List;

import org.springframework.stereotype.Service;

import draritor.va.core.entity.Currency;

/**
 * The currencies.
 */
@Service("currencyService")
public class CurrencyService extends CommonService {

	public List<Currency> getAll() {
		return query("select c from Currency c order by c.currencyCode", Currency.class).getResultList();
	}

	/** Inserts a new currency or updates a stored one. */
	public void save(Currency currency) {
		store(currency);
	}
}
