package draritor.va.core.validator;

import java.math.BigDecimal;

/**
 * Checks of what the user typed into the screens.
 */
public class ValidatorUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** Whether the text is a decimal number. */
	public static boolean checkIfNumber(String text) {
		try {
			new BigDecimal(text);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	/** Whether the text holds letters, digits and spaces only. */
	public static boolean isAlphaNumeric(String text) {
		return text.matches("[A-Za-z0-9 ]+");
	}

	/** Whether the text holds anything but letters, digits and spaces. */
	public static boolean isSpecialCharacterIncluded(String text) {
		return isSpecialCharacterIncludedCustom(text, true, false, false);
	}

	/**
	 * Whether the text holds anything but letters and digits, and the spaces, dashes and
	 * underscores that the flags allow.
	 */
	public static boolean isSpecialCharacterIncludedCustom(String text, boolean allowSpace, boolean allowDash, boolean allowUnderscore) {
		return !text.matches("[A-Za-z0-9" + (allowSpace ? " " : "") + (allowDash ? "\\-" : "") + (allowUnderscore ? "_" : "") + "]*");
	}

	public static boolean isEmailValid(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
