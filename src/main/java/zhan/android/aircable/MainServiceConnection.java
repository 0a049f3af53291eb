/*
 * Service connection that stores the bound FTP service on the activity and then updates the screen
 * to match the server state; on disconnect it clears that reference.
 */
package zhan.android.aircable;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import zhan.android.common.AndroidUtils;
import zhan.android.common.service.FtpBinder;

final class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.ftpService = ((FtpBinder) service).getService();
        // Locking on the service object keeps the stopped check and the action that follows from
        // interleaving with other blocks synchronized on the same object.
        synchronized (this.activity.ftpService) {
            if (this.activity.ftpService.isServerStopped()) {
                if (AndroidUtils.isWifiOrHotspotActive(this.activity)) {
                    this.activity.refreshServerInfo();
                } else {
                    // A stopped server is started (refreshServerInfo) only with Wi-Fi or a hotspot up.
                    this.activity.showServiceStopped();
                }
            } else {
                // Running: only the button is refreshed.
                this.activity.updateServiceButton();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        Log.v("MainActivity", "onServiceDisconnected");
        // After a disconnect the field is null, so code that reads ftpService has to check it
        // first.
        this.activity.ftpService = null;
    }
}
