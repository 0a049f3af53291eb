/*
 * Binds the FTP service for BaseActivity. On connect it stores the service from the FtpBinder in
 * activity.ftpService and starts its server immediately. On disconnect it sets that field to null,
 * so code using ftpService must check for null.
 */
package zhan.android.aircable;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import zhan.android.common.service.FtpBinder;

final class FtpServiceConnection implements ServiceConnection {
	final BaseActivity activity;

	FtpServiceConnection(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		Log.d(BaseActivity.class.getSimpleName(), "ftp onServiceConnected");
		// The binder must be an FtpBinder, or this cast throws ClassCastException.
		activity.ftpService = ((FtpBinder) service).getService();
		activity.ftpService.startServer();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		Log.v(BaseActivity.class.getSimpleName(), "onServiceDisconnected");
		activity.ftpService = null;
	}
}
