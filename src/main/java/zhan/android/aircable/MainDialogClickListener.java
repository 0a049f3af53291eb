/*
 * Click handler for the main dialog's buttons. The negative button tries to create a Wi-Fi hotspot
 * from the saved settings, and the positive button opens the system Wi-Fi settings screen.
 */
package zhan.android.aircable;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import zhan.android.common.AndroidUtils;

final class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // The saved hotspot name and password fall back to string resources when the
                // preferences hold no value.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.activity);
                String hotspotName = sharedPref.getString("hotspot_name", this.activity.getString(R.string.hotspot_default_name));
                String hotspotPassword = sharedPref.getString("hotspot_password", this.activity.getString(R.string.hotspot_default_password));
                // The progress dialog appears only when hotspot creation reports success. It is
                // indeterminate and cannot be cancelled, and it is stored on the activity.
                if (AndroidUtils.createWifiHotspot(this.activity, hotspotName, hotspotPassword)) {
                    this.activity.progressDialog = ProgressDialog.show(this.activity, this.activity.getString(R.string.create_hotspot), this.activity.getString(R.string.waiting_open_hotspot), true, false);
                    return;
                }
                return;
            case DialogInterface.BUTTON_POSITIVE:
                this.activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                return;
            // Any other button index, such as the neutral button, does nothing.
            default:
                return;
        }
    }
}
