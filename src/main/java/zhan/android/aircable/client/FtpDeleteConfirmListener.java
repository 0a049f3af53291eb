/*
 * Handles the delete confirmation dialog, and only the positive button does anything. It sends the
 * FTP command RMD or DELE through an FtpTransferTask whose callback is the list fragment, which
 * reloads the listing after a successful result.
 */
package zhan.android.aircable.client;

import android.content.DialogInterface;

import zhan.android.common.service.FtpTransferTask;
import zhan.ftp.core.FileStatus;

final class FtpDeleteConfirmListener implements DialogInterface.OnClickListener {
	private final FileStatus entry;
	final FtpFileListFragment fragment;

	FtpDeleteConfirmListener(FtpFileListFragment fragment, FileStatus entry) {
		this.fragment = fragment;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// remove ok
			FtpTransferTask task = new FtpTransferTask(fragment.getActivity(), fragment.ftpConnection, fragment);
			// A permissions value of 1 is also how the listing marks directories with the folder
			// icon and folder menu, so those entries get the remove-directory command.
			if (entry.getPermissions() == 1) {
				task.execute("rmd", entry.getLink());
			} else {
				task.execute("dele", entry.getLink());
			}
		}
	}
}
