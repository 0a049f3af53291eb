/*
 * Handles the positive button of the ShowDialogRunnable dialog by passing that runnable's MainTabs
 * to cn.waps.b.a(...).c(...).
 */
package zhan.android.aircable;

import android.content.DialogInterface;

final class DialogPositiveListener implements DialogInterface.OnClickListener {
	final ShowDialogRunnable parent;

	DialogPositiveListener(ShowDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		cn.waps.b.a(parent.activity).c(parent.activity);
	}
}
