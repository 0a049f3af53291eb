package zhan.android.aircable.client;

import android.content.DialogInterface;

import zhan.ftp.core.FileStatus;

/**
 * Calls download for whichever button it is attached to, because it does not check which.
 */
final class TransferConfirmListener implements DialogInterface.OnClickListener {
	final FtpClientPagerSupport owner;
	private final FtpFileListFragment fragment;
	private final FileStatus status;
	
	TransferConfirmListener(FtpClientPagerSupport owner, FtpFileListFragment fragment, FileStatus status) {
		this.owner = owner;
		this.fragment = fragment;
		this.status = status;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.download(fragment, status);
	}
}
