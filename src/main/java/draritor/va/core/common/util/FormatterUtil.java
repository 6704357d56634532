package draritor.va.core.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates and amounts as the screens show them, and the day boundaries their searches use.
 */
public class FormatterUtil {

	public static Date addDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/** The date as a datebox constraint takes it, e.g. "after 20261217". */
	public static String dateboxConstraintFormat(Date date) {
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	/** The date as shown on the screens; empty for none. */
	public static String dateFormat(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd-MM-yyyy").format(date);
	}

	/** The start of the day; null for none. */
	public static Date discardTimeDetail(Date date) {
		return atTime(date, 0, 0, 0, 0);
	}

	/** The last millisecond of the day; null for none. */
	public static Date setOneMilisecondBeforeMidnight(Date date) {
		return atTime(date, 23, 59, 59, 999);
	}

	private static Date atTime(Date date, int hour, int minute, int second, int millisecond) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		return calendar.getTime();
	}

	/** The amount with thousands separators and two decimals; empty for none. */
	public static String bigDecimalFormat(BigDecimal amount) {
		return amount == null ? "" : new DecimalFormat("#,##0.00").format(amount);
	}

	/** The amount as plain digits, as typed into a box; empty for none. */
	public static String bigDecimalFormatNoComma(BigDecimal amount) {
		return amount == null ? "" : amount.toPlainString();
	}
}
