package zhan.android.aircable.client;

import android.content.DialogInterface;

import java.io.File;

/**
 * Calls queueUpload on the owner for whichever button it is attached to, because it does not check
 * which.
 */
final class UploadOverwriteListener implements DialogInterface.OnClickListener {
	final FtpClientPagerSupport owner;
	private final FileBrowserFragment fragment;
	private final File file;
	
	UploadOverwriteListener(FtpClientPagerSupport owner, FileBrowserFragment fragment, File file) {
		this.owner = owner;
		this.fragment = fragment;
		this.file = file;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	owner.queueUpload(file);
	}
}
