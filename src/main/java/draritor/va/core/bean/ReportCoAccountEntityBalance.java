package draritor.va.core.bean;

import java.io.Serializable;

/**
 * The balance of a CO account for a report; the screens only name the type.
 */
public class ReportCoAccountEntityBalance implements Serializable {

	private static final long serialVersionUID = 3140226419218807317L;
}
