/*
 * Callbacks for server start and stop, commands, and each file transfer's progress and outcome.
 */
package zhan.ftp.server;

import java.io.File;

/**
 * 传输监听
 */
public interface TransmissionListener {

	/**
	 * bytes is one chunk's count, not a running total.
	 */
	void onProgress(File file, int bytes, boolean isUpload);

	void onFileOpened(File file, String command);

	void onCommand(String command);

	void onTransferDone(File file, String command);

	void onTransferInterrupted(File file, String command);

	void onServerStarted();

	void onStop();

}
