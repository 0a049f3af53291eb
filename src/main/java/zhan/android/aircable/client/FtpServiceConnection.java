/*
 * Stores the bound client service in owner.ftpClientService once binding completes. The binder
 * must be a LocalBinder, otherwise the cast throws; on disconnect the old reference stays in
 * place.
 */
package zhan.android.aircable.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import zhan.android.common.service.LocalBinder;

final class FtpServiceConnection implements ServiceConnection {
	final FtpClientPagerSupport owner;
	FtpServiceConnection(FtpClientPagerSupport owner){
		this.owner = owner;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.ftpClientService = ((LocalBinder) service).getService();
		Log.d("FtpClientPagerSupport", "mFtpClientService");
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {}
}
