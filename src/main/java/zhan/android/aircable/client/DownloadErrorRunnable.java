/*
 * Shows a long toast naming the entry whose download failed. The download thread posts it through
 * the fragment's handler instead of running it on its own thread.
 */
package zhan.android.aircable.client;

import android.widget.Toast;

import zhan.ftp.core.FileStatus;

final class DownloadErrorRunnable implements Runnable {

	private final FileStatus entry;
	final DownloadRunnable task;

	DownloadErrorRunnable(DownloadRunnable task, FileStatus entry) {
		this.task = task;
		this.entry = entry;
	}

	@Override
	public void run() {
		Toast.makeText(
				task.fragment.getActivity(),
				String.format(
						task.fragment.getString(R.string.download_failure),
								entry.getLink()),
						Toast.LENGTH_LONG).show();
	}

}
