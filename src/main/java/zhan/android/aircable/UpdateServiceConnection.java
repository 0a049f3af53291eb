/*
 * Service connection that stores the bound download service on the activity. On the first
 * connection only, it passes a one-week interval and an UpdateUrlCallback to isIntervalElapsed.
 */
package zhan.android.aircable;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;
import zhan.android.common.AndroidUtils;
import zhan.android.common.service.DownloadServiceBinder;

final class UpdateServiceConnection implements ServiceConnection {
    final MainActivity activity;
    /**
     * This guard keeps reconnects from repeating the interval check, though each connection still
     * replaces transferService.
     */
    private boolean started;

    UpdateServiceConnection(MainActivity activity) {
        this.activity = activity;
        this.started = false;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.transferService = ((DownloadServiceBinder) iBinder).getService();
        Log.d("MainActivity", "downloadService");
        if (!this.started) {
            this.started = true;
            // The callback starts the update download.
            AndroidUtils.isIntervalElapsed(this.activity, DateUtils.WEEK_IN_MILLIS, new UpdateUrlCallback(this));
        }
    }

    /**
     * A disconnect leaves transferService set on the activity.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
