/*
 * Gives the FTP transfer listener the details of one download: the remote entry's size as the
 * total, its link as the file name, and the local file's absolute path as the target.
 */
package zhan.android.aircable.client;

import android.os.Handler;
import android.support.v4.app.Fragment;

import java.io.File;

import zhan.ftp.core.FileStatus;

final class DownloadCallback extends FtpTransferListener {

	private final FileStatus entry;
	private final File file;
	final DownloadRunnable task;

	DownloadCallback(DownloadRunnable task, Fragment fragment, Handler handler, FileStatus entry, File file) {
		super(fragment, handler);
		this.task = task;
		this.entry = entry;
		this.file = file;
	}

	@Override
	protected long getTotalSize() {
		// The total comes from the directory listing entry, so it is the size the listing
		// reported.
		return entry.getSize();
	}

	@Override
	protected String getFileName() {
		return entry.getLink();
	}

	@Override
	protected String getLocalPath() {
		return file.getAbsolutePath();
	}

}
