package draritor.va.core.common.util;

/**
 * Texts as the screens show and check them.
 */
public class TextUtil {

	/** The text cut to maxChars characters, with "..." when it was longer; empty for none. */
	public static String readMoreText(String text, int maxChars) {
		if (text == null) {
			return "";
		}
		return text.length() > maxChars ? text.substring(0, maxChars) + "..." : text;
	}

	/** Whether the value is null or an empty text. */
	public static boolean isEmpty(Object value) {
		return value == null || "".equals(value);
	}
}
