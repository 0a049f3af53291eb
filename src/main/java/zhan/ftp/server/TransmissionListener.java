package zhan.ftp.server;

import java.io.File;

/**
 * 传输监听
 */
public interface TransmissionListener {

	/**
	 * DataConnection passes the byte count of each chunk, not a running total, and true for
	 * uploads.
	 */
	void onProgress(File paramFile, int paramInt, boolean isUpload);

	void onFileOpened(File paramFile, String paramString);

	void onCommand(String paramString);

	void onFileSent(File paramFile, String paramString);

	void onFileReceived(File paramFile, String paramString);

	void onStart2();

	void onStop();

}
