/*
 * Maps FTP service, Wi-Fi and update broadcasts onto MainActivity's UI methods by matching the
 * intent action against fixed strings. Closed and started actions update the service state and the
 * button. A finished transfer may auto-open a received file and refreshes storage info, and a DELE
 * command also refreshes storage info. Wi-Fi connect and disconnect refresh the server info or
 * show the service as stopped. Update metadata shows the newer-version dialog.
 */
package zhan.android.aircable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import org.json.JSONException;

final class MainReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainReceiver(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		Log.d(MainActivity.class.getSimpleName(), intent.getAction());
		if ("zhan.aircable.android.FTPService.CLOSED".equals(intent.getAction())) {
			activity.onServiceClosed();
		} else if ("zhan.aircable.android.FTPService.STARTED".equals(intent.getAction())) {
			activity.updateServiceButton();
		} else if ("zhan.aircable.android.FTPService.TRANSFERED".equals(intent.getAction())) {
			final String filePath = intent.getStringExtra("_FILE_PATH");
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

			// As in BaseReceiver, auto-open defaults to on and applies only to received files;
			// storage info is refreshed either way.
			if (sp.getBoolean("key_auto_open_file", true) && intent.getBooleanExtra("_IS_RECEIVE", false)) {
				activity.openFile(filePath);
			}
			activity.updateStorageInfo();
		} else if ("zhan.aircable.android.FTPService.TRANSFERING".equals(intent.getAction())) {
			// nothing to do while a transfer is running
		} else if ("zhan.aircable.android.FTPService.COMMAND_COMPLETED".equals(intent.getAction())) {
			final String command = intent.getStringExtra(Intent.EXTRA_TEXT);

			// For example, "DELE a.txt" lowercases to "dele a.txt" and matches, so a deletion
			// refreshes the storage figures.
			if (command.toLowerCase().startsWith("dele")) {
				activity.updateStorageInfo();
			}
		} else if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Only the DISCONNECTED and CONNECTED states trigger work; intermediate states
				// such as CONNECTING are ignored.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					activity.showServiceStopped();
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					activity.refreshServerInfo();
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				Log.v(MainActivity.class.getSimpleName(), "wifistate" + wifiState);
			} else if (intent.getAction().equals("zhan.android.transfer.METADATA_READY_ACTION")) {
				// If loading the update JSON throws a JSONException, the trace is printed and no
				// dialog is shown.
				try {
					activity.showNewerVersionDialog(activity.loadUpdateJson());
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("zhan.aircable.android.FTPService.HOTSPOT_OPENED")) {
				Log.v(MainActivity.class.getSimpleName(), "hotspotAddress:" + Formatter.formatIpAddress(activity.hotspotManager.getIpAddress()));
				// Dismisses the hotspot progress dialog if one was shown, then refreshes the
				// server info so the new address appears.
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				activity.refreshServerInfo();
			} else if (intent.getAction().equals("zhan.android.transfer.DONE_ACTION")) {
				// DONE_ACTION opens the file whose full path arrives in EXTRA_TEXT.
				final String fullPath = intent.getStringExtra(Intent.EXTRA_TEXT);

				activity.openFile(fullPath);
			}
		}
	}
}
