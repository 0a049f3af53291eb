package zhan.android.aircable;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

final class HotspotPasswordWatcher implements TextWatcher {
    final HotspotDlgPreference preference;

    HotspotPasswordWatcher(HotspotDlgPreference preference) {
        this.preference = preference;
    }

    /**
     * Enables the positive button (-1) only at 8 or more characters and a non-empty name, so a
     * 7-character password keeps it disabled. Length counts UTF-16 units.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        ((AlertDialog) this.preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().length() >= 8
                && this.preference.nameEdit.getText().length() > 0);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
