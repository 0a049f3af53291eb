/*
 * Runnable that logs its msg and then builds and shows the ads dialog. The dialog text is
 * ads_dialog_message formatted with the activity's spendPoints. OK goes to DialogPositiveListener
 * and Cancel to DialogNegativeListener, which hides the ad views. It must run on the UI thread.
 */
package zhan.android.aircable;

import android.app.AlertDialog;
import android.util.Log;

final class ShowDialogRunnable implements Runnable {
	final MainTabs activity;
	private final String msg;

	ShowDialogRunnable(MainTabs mainTabs, String msg) {
		this.activity = mainTabs;
		this.msg = msg;
	}

	@Override
	public final void run() {
		Log.d("MAIN", msg);
		AlertDialog.Builder adb = new AlertDialog.Builder(activity).setTitle(R.string.ads_dialog_title)
				.setMessage(activity.getString(R.string.ads_dialog_message, activity.spendPoints))
				.setPositiveButton(android.R.string.ok, new DialogPositiveListener(this))
				.setNegativeButton(android.R.string.cancel, new DialogNegativeListener(this));
		AlertDialog ad = adb.create();
		ad.show();
	}
}
