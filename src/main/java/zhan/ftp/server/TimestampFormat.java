/*
 * Turns epoch milliseconds into a UTC string yyyyMMddHHmmss.SSS, zero-padding each field by hand;
 * e.g. 0 gives 19700101000000.000.
 */
package zhan.ftp.server;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 时间戳格式化
 */
public final class TimestampFormat {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private static final String[] MONTHS = {
		"Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private static final ThreadLocal<DateFormat> FORMAT = new TimestampFormatHolder();

	public static final String format(long ts) {
		StringBuffer result = new StringBuffer(20);

		// A new calendar per call means format shares no mutable state between threads.
		Calendar c = new GregorianCalendar(UTC);
		c.setTimeInMillis(ts);

		// The year is appended as-is, without padding.
		result.append(c.get(Calendar.YEAR));
		int mon = c.get(Calendar.MONTH) + 1;
		if (mon < 10) {
			result.append('0');
		}

		result.append(mon);
		int day = c.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			result.append('0');
		}

		result.append(day);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour < 10) {
			result.append('0');
		}

		result.append(hour);
		int min = c.get(Calendar.MINUTE);
		if (min < 10) {
			result.append('0');
		}

		result.append(min);
		int sec = c.get(Calendar.SECOND);
		if (sec < 10) {
			result.append('0');
		}

		result.append(sec);
		result.append('.');
		// 毫秒
		int mil = c.get(Calendar.MILLISECOND);
		// Milliseconds are padded to three digits: 5 gets two zeros to give "005", 42 gets one to
		// give "042", and 123 gets none.
		if (mil < 100) {
			result.append('0');
		}

		if (mil < 10) {
			result.append('0');
		}

		result.append(mil);

		return result.toString();
	}

}
