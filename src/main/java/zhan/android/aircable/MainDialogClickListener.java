package zhan.android.aircable;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import zhan.android.common.AndroidUtils;

final class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        boolean result;
        switch (which) {
            // -2 (negative button): create a hotspot from the saved name and password, falling
            // back to string resources when unset.
            case -2:
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.activity);
                String hotspotName = sharedPref.getString("hotspot_name", this.activity.getString(2131427344));
                String hotspotPassword = sharedPref.getString("hotspot_password", this.activity.getString(2131427345));
                result = AndroidUtils.createWifiHotspot(this.activity, hotspotName, hotspotPassword);
                if (result) {
                    // Indeterminate, non-cancelable progress dialog, kept on the activity. On
                    // failure nothing is shown.
                    this.activity.progressDialog = ProgressDialog.show(this.activity, this.activity.getString(2131427349), this.activity.getString(2131427363), true, false);
                    return;
                }
                return;
            // -1 (positive button) opens the system Wi-Fi settings. Other buttons are ignored.
            case -1:
                this.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                return;
            default:
                return;
        }
    }
}
