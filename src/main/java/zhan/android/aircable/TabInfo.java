/*
 * Holds a tab's tag and fragment class; args is always null, so fragments are created without
 * arguments.
 */
package zhan.android.aircable;

import android.os.Bundle;

final class TabInfo {

	final String tag;
	final Class<?> clss;
	final Bundle args;

	TabInfo(String tag, Class<?> clss) {
		this.tag = tag;
		this.clss = clss;
		this.args = null;
	}
}
