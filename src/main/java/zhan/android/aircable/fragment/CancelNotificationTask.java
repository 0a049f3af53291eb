/*
 * Runnable, posted 3 seconds after the running state is shown, that cancels notification id 0.
 */
package zhan.android.aircable.fragment;

import android.app.NotificationManager;
import android.content.Context;

final class CancelNotificationTask implements Runnable {
	final HomeFragment fragment;

	CancelNotificationTask(HomeFragment homeFragment) {
		this.fragment = homeFragment;
	}

	@Override
	public final void run() {
		Context context = fragment.getActivity();
		// A detached fragment has no activity, so nothing is cancelled then.
		if (context != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
		}
	}
}
