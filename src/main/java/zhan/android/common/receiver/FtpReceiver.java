/*
 * Starts FTPService once the device finishes booting, but only when the key_auto_startup
 * preference is true (its default is false); for any other broadcast it only prints "reboot..." to
 * standard output.
 */
package zhan.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zhan.android.common.service.FTPService;

public class FtpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean autoStartup = prefs.getBoolean("key_auto_startup", false);
		System.out.println("reboot...");
		if (autoStartup && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent serverService = new Intent();
			serverService.setClass(context, FTPService.class);
			context.startService(serverService);
		}
	}

}
