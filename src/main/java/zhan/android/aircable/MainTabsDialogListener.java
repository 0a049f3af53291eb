/*
 * Dialog click listener that opens the app's store page through AndroidUtils.openAppStorePage for
 * any button it is attached to.
 */
package zhan.android.aircable;

import android.content.DialogInterface;

import zhan.android.common.AndroidUtils;

final class MainTabsDialogListener implements DialogInterface.OnClickListener {
	final MainTabs activity;

	MainTabsDialogListener(MainTabs mainTabs) {
		this.activity = mainTabs;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AndroidUtils.openAppStorePage(activity);
	}
}
