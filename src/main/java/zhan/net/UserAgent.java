/*
 * Returns the http.agent system property, or Mozilla/5.0 if it is unset.
 */
package zhan.net;

/**
 * HTTP 请求的 User-Agent.
 */
public final class UserAgent {

	public static String get() {
		return System.getProperty("http.agent", "Mozilla/5.0");
	}
}
