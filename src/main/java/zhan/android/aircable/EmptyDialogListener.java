/*
 * Dialog button listener with an empty onClick, so pressing the button only dismisses the dialog.
 */
package zhan.android.aircable;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	EmptyDialogListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
