/*
 * Runnable that shows a long toast with the transfer-begin message and file name, then turns on
 * the activity's indeterminate progress spinner.
 */
package zhan.android.aircable.client;

import android.widget.Toast;

import zhan.android.aircable.R;

final class ShowStartToast implements Runnable {
	final FtpTransferListener owner;
	ShowStartToast(FtpTransferListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		Toast.makeText(owner.fragment.getActivity(), String.format(owner.fragment.getString(R.string.ftp_transfer_begin), owner.getFileName()), Toast.LENGTH_LONG).show();
		owner.fragment.getActivity().setProgressBarIndeterminateVisibility(true);
	}
}
