/*
 * Static logger: log(lev, msg) writes a timestamped line with the level name when lev is at or
 * below the set level, lower indices being more severe.
 */
package zhan.ftp.server;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 日志生成
 */
public final class Log {

	public static final String[] LEVEL_NAMES = {
		"EMERG", "ALERT", "CRIT", "ERR",
		"WARNING", "NOTICE", "INFO", "DEBUG" 
		};

	private static PrintWriter writer = new PrintWriter(
			new OutputStreamWriter(System.err), true);

	/**
	 * At -1 nothing is logged until setLevel is called.
	 */
	private static int level = -1;

	public static void setLevel(int lev) {
		level = lev;
	}

	public static void log(int lev, String msg) {
		if ((lev <= level)) {
			writer.println(new Date() + "\t" + LEVEL_NAMES[lev] + "\t" + msg);
		}
		writer.flush();
	}

	public static void setWriter(PrintWriter out) {
		writer = out;
	}

}
