package zhan.android.aircable;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

final class HotspotNameWatcher implements TextWatcher {
    final HotspotDlgPreference preference;

    HotspotNameWatcher(HotspotDlgPreference preference) {
        this.preference = preference;
    }

    /**
     * Runs after every edit. The positive button (-1) is enabled only while the name is non-empty
     * and the password has 8 or more characters. Assumes getDialog() is a shown AlertDialog.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        ((AlertDialog) this.preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().length() > 0
                && this.preference.passwordEdit.getText().length() >= 8);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
