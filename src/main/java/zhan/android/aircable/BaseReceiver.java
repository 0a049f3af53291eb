/*
 * Turns FTP service, Wi-Fi and update broadcasts into calls on its BaseActivity by matching the
 * intent action against fixed strings. Start and stop actions go to onServerStarted and
 * onServerStopped. Transfer actions toggle the action bar's indeterminate spinner and may install
 * or offer to open a received file. A completed DELE command refreshes the transfer status and the
 * history list. A network change starts or stops services depending on whether Wi-Fi or a hotspot
 * is active. It reads the activity's package-visible fields directly, including transferService,
 * hotspotManager and progressDialog.
 */
package zhan.android.aircable;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import java.util.Locale;

import zhan.android.aircable.cp.TransportHistContract;
import zhan.android.aircable.fragment.TransportHistoryFragment;
import zhan.android.common.AndroidUtils;
import zhan.android.common.ClipboardUtils;

final class BaseReceiver extends BroadcastReceiver {
	final BaseActivity activity;

	BaseReceiver(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		Log.d(BaseActivity.class.getSimpleName(), "MyBroadcastReceiver:" + intent.getAction());
		if ("zhan.aircable.android.FTPService.CLOSED".equals(intent.getAction())) {
			activity.onServerStopped();
		} else if ("zhan.aircable.android.FTPService.STARTED".equals(intent.getAction())) {
			activity.onServerStarted();
		} else if ("zhan.aircable.android.FTPService.TRANSFERED".equals(intent.getAction())) {
			final String filePath = intent.getStringExtra("_FILE_PATH");
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

			// Auto-open is on when the preference was never set. Only files marked as received are
			// handled here, because _IS_RECEIVE defaults to false; sent files go straight to the
			// status refresh.
			if (sp.getBoolean("key_auto_open_file", true) && intent.getBooleanExtra("_IS_RECEIVE", false)) {
				// Lowercasing with Locale.US makes the test case-insensitive whatever the device
				// locale, so "APP.APK" matches; the _FILE_PATH extra must be present for this
				// call.
				if (filePath.toLowerCase(Locale.US).endsWith(".apk")) {
					// For an APK this starts the install, cancels the notification whose id is the
					// path's hashCode, and hides the spinner. The early return skips
					// onTransferStatusChanged.
					ClipboardUtils.installApk(context, filePath);
					((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(filePath.hashCode());
					activity.setSupportProgressBarIndeterminateVisibility(false);
					return;
				} else {
					// Any other file gets an open dialog. OK is handled by
					// ClearNotificationListener with the context and path, and the negative button
					// by AutoOpenOffListener with the preferences.
					ClipboardUtils.buildOpenFileDialog(context, filePath)
							.setPositiveButton(android.R.string.ok, new ClearNotificationListener(this, context, filePath))
							.setNegativeButton(R.string.no_auto_open_anymore, new AutoOpenOffListener(this, sp)).create().show();
				}
			}
			// Runs for every finished transfer except a received APK; showing the dialog does not
			// wait for the user.
			activity.onTransferStatusChanged();

			activity.setSupportProgressBarIndeterminateVisibility(false);
		} else if ("zhan.aircable.android.FTPService.TRANSFERING".equals(intent.getAction())) {
			// TRANSFERING only shows the spinner, and TRANSFERED hides it again.
			activity.setSupportProgressBarIndeterminateVisibility(true);
		} else if ("zhan.aircable.android.FTPService.COMMAND_COMPLETED".equals(intent.getAction())) {
			final String command = intent.getStringExtra(Intent.EXTRA_TEXT);

			// This is a case-insensitive prefix test on the EXTRA_TEXT command. For example, "DELE
			// a.txt" becomes "dele a.txt" and matches. This toLowerCase call uses the default
			// locale.
			if (command.toLowerCase().startsWith("dele")) {
				activity.onTransferStatusChanged();
				final TransportHistoryFragment tranHistFragment = activity.getHistoryFragment();
				// The history is only reloaded when the fragment exists, is not detached and is
				// visible; notifyChange on tranHistsUri tells observers of that URI to re-query.
				if (tranHistFragment != null && !tranHistFragment.isDetached() && tranHistFragment.isVisible()) {
					final ContentResolver cr = tranHistFragment.getSherlockActivity().getContentResolver();
					cr.notifyChange(TransportHistContract.tranHistsUri, null);
				}
			}
		} else if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Each network state change re-evaluates connectivity: services start when Wi-Fi
				// or a hotspot is active and stop otherwise.
				if (AndroidUtils.isWifiOrHotspotActive(context)) {
					activity.startServices();
				} else {
					activity.stopServices();
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			} else if (intent.getAction().equals("zhan.android.transfer.METADATA_READY_ACTION")) {
				final int rsCode = intent.getIntExtra("transfer_state", -1);
				// -1 is the default when transfer_state is absent. Any other value shows the
				// newer-version dialog built from the update JSON and transferService.
				if (rsCode != -1) {
					AndroidUtils.showNewerVersionDialog(context, AndroidUtils.readUpdateJson(context), activity.transferService);
				}
			} else if (intent.getAction().equals("zhan.aircable.android.FTPService.HOTSPOT_OPENED")) {
				Log.v(BaseActivity.class.getSimpleName(), "hotspotAddress:" + Formatter.formatIpAddress(activity.hotspotManager.getIpAddress()));
				// Dismisses the progress dialog that HotspotDialogListener opened when hotspot
				// creation began, then starts services.
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				activity.startServices();
			} else if (intent.getAction().equals("zhan.android.transfer.DONE_ACTION")) {
				// DONE_ACTION opens the file whose path arrives in EXTRA_TEXT.
				ClipboardUtils.openFile(context, intent.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
	}
}
