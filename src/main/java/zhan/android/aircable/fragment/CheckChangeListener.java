/*
 * Mirrors the confirm dialog's checkbox into its checked field, which isChecked later reports.
 */
package zhan.android.aircable.fragment;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ConfirmDialogFragment dialog;

	CheckChangeListener(ConfirmDialogFragment confirmDialogFragment) {
		this.dialog = confirmDialogFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		dialog.checked = isChecked;
	}
}
