/*
 * Binds the HTTP service for BaseActivity. On connect it stores the service from the
 * HttpServiceBinder in activity.httpService and calls startServerIfEnabled. On disconnect it sets
 * that field to null, so code using httpService must check for null.
 */
package zhan.android.aircable;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import zhan.android.common.service.HttpServiceBinder;

final class HttpServiceConnection implements ServiceConnection {
	final BaseActivity activity;

	HttpServiceConnection(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		Log.d(BaseActivity.class.getSimpleName(), "http onServiceConnected");
		activity.httpService = ((HttpServiceBinder) service).getService();
		activity.httpService.startServerIfEnabled();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		Log.v(BaseActivity.class.getSimpleName(), "onHttpServiceDisconnected");
		activity.httpService = null;
	}
}
