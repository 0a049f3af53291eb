/*
 * Service connection that stores the bound download service in BaseActivity.transferService. When
 * Wi-Fi or a hotspot is active, it also schedules a version check through
 * AndroidUtils.isIntervalElapsed, passing a DownloadCallback.
 */
package zhan.android.aircable;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import zhan.android.common.AndroidUtils;
import zhan.android.common.service.DownloadServiceBinder;

final class DownloadConnection implements ServiceConnection {
	final BaseActivity activity;

	DownloadConnection(BaseActivity download) {
		this.activity = download;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.transferService = ((DownloadServiceBinder) service).getService();
		Log.d("BaseActivity", "downloadService");
		// Without Wi-Fi or a hotspot no check is scheduled. The interval 3*24*3600*1000 works out
		// to 259,200,000 ms, which fits in an int.
		if (AndroidUtils.isWifiOrHotspotActive(activity)) {
			// interval of three days, in milliseconds
			AndroidUtils.isIntervalElapsed(activity, 3 * 24 * 3600 * 1000, new DownloadCallback(this));
		}
	}

	/**
	 * Disconnect leaves transferService set to the old service.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
	}
}
