package zhan.android.aircable;

import android.widget.CompoundButton;

final class HotspotPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final HotspotDlgPreference preference;

    HotspotPasswordVisibilityListener(HotspotDlgPreference preference) {
        this.preference = preference;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton cb, boolean checked) {
        // Checked and unchecked switch between two input types. setInputType replaces the whole
        // value, dropping any flags set elsewhere.
        if (checked) {
            this.preference.passwordEdit.setInputType(145);
        } else {
            this.preference.passwordEdit.setInputType(129);
        }
    }
}
