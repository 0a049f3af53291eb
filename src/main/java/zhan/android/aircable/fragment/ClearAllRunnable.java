/*
 * Deletes transport history records through the content resolver once clear-all is confirmed. It
 * reads the dialog's checkbox to pick which URI receives the delete.
 */
package zhan.android.aircable.fragment;

import android.net.Uri;
import android.util.Log;

import zhan.android.aircable.cp.TransportHistContract;

final class ClearAllRunnable implements Runnable {
	private final ConfirmDialogFragment dialog;
	final TransportHistoryFragment owner;

	ClearAllRunnable(TransportHistoryFragment fragment, ConfirmDialogFragment dialog) {
		this.owner = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		Log.d("TransportHistSupport", "dlg_clear_all");
		// A checked box sends the delete to tranHistsFileUri, otherwise to tranHistsUri; both
		// deletes pass no selection, so the whole collection is targeted.
		Uri uri = dialog.isChecked() ? TransportHistContract.tranHistsFileUri : TransportHistContract.tranHistsUri;
		owner.getSherlockActivity().getContentResolver().delete(uri, null, null);
	}
}
