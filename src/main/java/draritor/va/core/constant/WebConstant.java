package draritor.va.core.constant;

/**
 * Constants of the screens.
 */
public class WebConstant {

	/** How many random digits follow the organization code in a new fee code. */
	public static final int FEE_CHARGES_CODE_LENGTH = 6;
}
