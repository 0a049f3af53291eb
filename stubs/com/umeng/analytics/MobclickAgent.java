/* Stand-in for the Umeng analytics SDK: records nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	/**
	 * onResume and onPause start and end no session here, and onEvent sends nothing, unlike the
	 * Umeng SDK, which uses these calls to report sessions and events.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onEvent(Context context, String event, Map<String, String> values) {
	}

	public static void onKVEventBegin(Context context, String event, Map<String, String> values, String key) {
	}

	public static void onKVEventEnd(Context context, String event, String key) {
	}
}
