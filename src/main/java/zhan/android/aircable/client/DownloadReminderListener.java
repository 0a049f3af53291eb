/*
 * Handles the download reminder dialog: OK confirms the download through the owner and saves
 * whether to show this reminder again.
 */
package zhan.android.aircable.client;

import android.content.DialogInterface;

import zhan.android.aircable.fragment.ConfirmDialogFragment;
import zhan.ftp.core.FileStatus;

final class DownloadReminderListener implements DialogInterface.OnClickListener {
	final FtpClientPagerSupport owner;
	private final FtpFileListFragment fragment;
	private final FileStatus status;
	private final ConfirmDialogFragment dialog;
	DownloadReminderListener(FtpClientPagerSupport owner, FtpFileListFragment fragment, FileStatus status, ConfirmDialogFragment dialog){
		this.owner = owner;
		this.fragment = fragment;
		this.status = status;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			owner.confirmDownload(fragment, status);
			// A checked box stores false under key_download_reminder, switching the reminder off;
			// Cancel leaves the preference unchanged.
			owner.preferences.edit().putBoolean("key_download_reminder", !this.dialog.isChecked()).commit();
		}
	}
}
