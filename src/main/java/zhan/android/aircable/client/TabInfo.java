/*
 * Holds a tab page's fragment class and the arguments TabsAdapter creates it with.
 */
package zhan.android.aircable.client;

import android.os.Bundle;

final class TabInfo {
	final Class<?> tabClass;
	final Bundle args;
	
	TabInfo(Class<?> cls, Bundle b) {
		tabClass = cls;
		args = b;
	}
}
