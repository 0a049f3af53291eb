package zhan.android.aircable;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

final class LoginPasswordWatcher implements TextWatcher {
    final LoginDlgPreference preference;

    LoginPasswordWatcher(LoginDlgPreference preference) {
        this.preference = preference;
    }

    /**
     * Enables the positive button (-1) only at 6 or more characters and a non-empty name, so a
     * 5-character password keeps it disabled. Length counts UTF-16 units.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        ((AlertDialog) this.preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().length() >= 6
                && this.preference.userNameEdit.getText().length() > 0);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
