/*
 * Handles the upload reminder dialog: OK confirms the upload through the owner and saves whether
 * to show this reminder again.
 */
package zhan.android.aircable.client;

import android.content.DialogInterface;

import java.io.File;

import zhan.android.aircable.fragment.ConfirmDialogFragment;

final class UploadReminderListener implements DialogInterface.OnClickListener {
	final FtpClientPagerSupport owner;
	private final FileBrowserFragment fragment;
	private final File file;
	private final ConfirmDialogFragment dialog;
	UploadReminderListener(FtpClientPagerSupport owner, FileBrowserFragment fragment, File file, ConfirmDialogFragment dialog){
		this.owner = owner;
		this.fragment = fragment;
		this.file = file;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			owner.confirmUpload(fragment, file);
			// A checked box stores false under key_upload_reminder, switching the reminder off;
			// Cancel leaves the preference unchanged.
			owner.preferences.edit().putBoolean("key_upload_reminder", !this.dialog.isChecked()).commit();
		}
	}
}
