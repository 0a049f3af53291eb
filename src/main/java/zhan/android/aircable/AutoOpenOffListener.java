/*
 * Dialog button handler that, on any click, turns off automatic file opening by saving the
 * key_auto_open_file preference as false.
 */
package zhan.android.aircable;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AutoOpenOffListener implements DialogInterface.OnClickListener {
    private final SharedPreferences preferences;
    final BaseReceiver owner;

    AutoOpenOffListener(BaseReceiver owner, SharedPreferences preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored, and commit() writes synchronously, so the stored
        // value is false before onClick returns.
        this.preferences.edit().putBoolean("key_auto_open_file", false).commit();
    }
}
