/*
 * Runnable, run through the listener's handler, that shows a long toast with the failed-transfer
 * message formatted with the listener's file name.
 */
package zhan.android.aircable.client;

import android.widget.Toast;

import zhan.android.aircable.R;

final class ShowFailureToast implements Runnable {
	final FtpTransferListener owner;
	ShowFailureToast(FtpTransferListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.fragment.getActivity(), String.format(owner.fragment.getString(R.string.ftp_transfer_failed), owner.getFileName()), Toast.LENGTH_LONG).show();
	}
}
