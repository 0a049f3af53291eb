package zhan.android.common.service;

import android.media.MediaScannerConnection;

import java.util.Locale;

/**
 * After a file is received, asks the media scanner to index it.
 */
final class UploadNotifyTask implements Runnable {
	final FTPService service;
	private final String path;
	private final String command;

	UploadNotifyTask(FTPService service, String path, String command) {
		this.service = service;
		this.path = path;
		this.command = command;
	}

	@Override
	public final void run() {
		if (command.toUpperCase(Locale.US).startsWith("STOR")) {
			MediaScannerConnection.scanFile(service, new String[] { path }, null, null);
		}
	}
}
