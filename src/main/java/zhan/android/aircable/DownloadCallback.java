/*
 * Runs once the update-check interval has elapsed. It asks the bound transferService to download
 * check_newer_version_url, formatted with the package name, into the cache.
 */
package zhan.android.aircable;

import zhan.android.common.ElapsedCallback;

final class DownloadCallback implements ElapsedCallback {
	final DownloadConnection connection;

	DownloadCallback(DownloadConnection downloadConnection) {
		this.connection = downloadConnection;
	}

	@Override
	public final void onElapsed() {
		connection.activity.transferService.downloadToCache(connection.activity.getString(R.string.check_newer_version_url, connection.activity.getPackageName()));
	}
}
