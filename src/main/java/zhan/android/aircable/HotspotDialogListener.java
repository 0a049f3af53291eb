/*
 * Handles a dialog offering network setup. The positive button opens the system Wi-Fi settings,
 * and the negative button tries to create a hotspot from the saved preferences.
 */
package zhan.android.aircable;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zhan.android.common.AndroidUtils;

final class HotspotDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	HotspotDialogListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		// The neutral button, or any other value of which, matches no case and does nothing.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			// An unset name falls back to "airftp", and an unset password to the
			// default_hotspot_password string.
			final String hotspotName = sp.getString("hotspot_name", "airftp");
			final String hotspotPassword = sp.getString("hotspot_password",
					activity.getString(R.string.default_hotspot_password));

			// The progress dialog is shown only when hotspot creation returned true. It is
			// indeterminate and cannot be cancelled, and the receivers dismiss it on
			// HOTSPOT_OPENED.
			if (AndroidUtils.createWifiHotspot(activity, hotspotName, hotspotPassword)) {
				activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.create_hotspot),
						activity.getString(R.string.waiting_open_hotspot), true, false);
			}

			break;
		}
	}
}
