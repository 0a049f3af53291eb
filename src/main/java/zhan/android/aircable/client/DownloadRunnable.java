/*
 * Downloads one remote entry into a local file on the thread the fragment starts for it. It passes
 * a DownloadCallback as the transfer listener, and if anything fails it posts a
 * DownloadErrorRunnable back through the fragment's handler.
 */
package zhan.android.aircable.client;

import java.io.File;
import java.io.FileOutputStream;

import zhan.ftp.core.FileStatus;

final class DownloadRunnable implements Runnable {
	private final FileStatus entry;
	private final File localFile;
	final FtpFileListFragment fragment;

	DownloadRunnable(FtpFileListFragment fragment, FileStatus entry, File localFile) {
		this.fragment = fragment;
		this.entry = entry;
		this.localFile = localFile;
	}

	@Override
	public void run() {
		try {
			// Opening the FileOutputStream creates or truncates the local file before the transfer
			// begins. A failure there goes to the same catch block as a failed transfer.
			fragment.ftpConnection.download(entry.getLink(),
					new FileOutputStream(localFile),
					new DownloadCallback(this, fragment, fragment.handler,
							entry, localFile));
		} catch (Exception e) {
			// TODO 下载文件出错
			e.printStackTrace();
			fragment.handler.post(new DownloadErrorRunnable(this, entry));
		}
	}
}
