/*
 * Writes one ls -l style LIST line per file, with a fixed owner and group and with mode bits
 * chosen by whether the entry is a directory.
 */
package zhan.ftp.server;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * LIST的一行, ls -l格式
 */
public final class ListingFormatter {

	/** 半年内显示时间, 否则显示年份 */
	private static final long HALF_YEAR = 183L * 24 * 60 * 60 * 1000;

	public static void printEntry(File f, PrintWriter out) {
		long time = f.lastModified();
		// Within 183 days either way the time is shown, as in Mar 05 14:30; otherwise the year is
		// shown.
		String pattern = Math.abs(System.currentTimeMillis() - time) < HALF_YEAR ? "MMM dd HH:mm" : "MMM dd  yyyy";
		out.print(String.format(Locale.US, "%s 1 ftp ftp %12d %s %s\r\n",
				f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--", f.length(),
				new SimpleDateFormat(pattern, Locale.US).format(new Date(time)), f.getName()));
	}

}
