/*
 * Checkbox listener that switches the hotspot password field between visible and masked text by
 * changing its input type.
 */
package zhan.android.aircable;

import android.text.InputType;
import android.widget.CompoundButton;

final class HotspotPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final HotspotDlgPreference preference;

    HotspotPasswordVisibilityListener(HotspotDlgPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean checked) {
        // Both branches keep TYPE_CLASS_TEXT and change only the variation, so the field stays a
        // text field; checked shows the characters and unchecked masks them.
        if (checked) {
            this.preference.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.preference.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
