/*
 * Handles the negative button of the dialog built by ShowDialogRunnable by hiding the ad close
 * button and ad container of that runnable's MainTabs.
 */
package zhan.android.aircable;

import android.content.DialogInterface;
import android.view.View;

final class DialogNegativeListener implements DialogInterface.OnClickListener {
	final ShowDialogRunnable parent;

	DialogNegativeListener(ShowDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.activity.adCloseButton.setVisibility(View.GONE);
		parent.activity.adContainer.setVisibility(View.GONE);
	}
}
