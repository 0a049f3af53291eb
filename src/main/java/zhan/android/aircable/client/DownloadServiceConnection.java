package zhan.android.aircable.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import zhan.android.common.service.DownloadServiceBinder;

/**
 * Stores the bound service in owner.transferService. The binder must be a DownloadServiceBinder,
 * otherwise the cast fails. The reference is left in place on disconnect.
 */
final class DownloadServiceConnection implements ServiceConnection {
	final FtpClientPagerSupport owner;
	DownloadServiceConnection(FtpClientPagerSupport owner){
		this.owner = owner;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.transferService = ((DownloadServiceBinder) service).getService();
		Log.d("FtpClientPagerSupport", "downloadService");
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {}
}
