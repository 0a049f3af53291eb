/*
 * Gives each thread its own strict GMT SimpleDateFormat for yyyyMMddHHmmss, because
 * SimpleDateFormat instances are not safe to share across threads.
 */
package zhan.ftp.server;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 每个线程的时间格式
 */
final class TimestampFormatHolder extends ThreadLocal {

	@Override
	protected final Object initialValue() {
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

		format.setLenient(false);

		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		return format;
	}

}
