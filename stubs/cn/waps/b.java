/* Stand-in for the Waps points wall: holds no points, so spending them answers unpaid. */
package cn.waps;

import android.content.Context;

public class b {

	private static final b instance = new b();

	private static int points;

	public static b a(Context context) {
		return instance;
	}

	/**
	 * Configured value of the key; none is configured.
	 */
	public static String b(String key) {
		return null;
	}

	/**
	 * Tests only: the points the wall holds.
	 */
	public static void setPoints(int p) {
		points = p;
	}

	/**
	 * Spends the points: removes the ads when there are enough, else tells why not.
	 */
	public void a(int spend, e notifier) {
		if (points < spend) {
			notifier.showMessage("points: " + points + " < " + spend);
		} else {
			points -= spend;
			notifier.removeAds();
		}
	}

	/**
	 * Shows the offers; there are none.
	 */
	public void c(Context context) {
	}

	public void d() {
	}
}
