/*
 * Runs one TransferFile's download or upload on an AsyncTask. The background step opens the
 * connection, picks the file name, keeps the target inside the directory and streams through
 * FileTransfer while observing its DownloadProgress. Progress is published as the percent passes
 * lastPercent, and onPostExecute notifies the TransferFile's observers once more with the final
 * record.
 */
package zhan.android.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zhan.net.DownloadProgress;
import zhan.net.FileTransfer;

final class TransferTask extends AsyncTask implements Observer{

	private static final String TAG = "TransferFile";

	final TransferFile file;

	TransferTask(TransferFile file) {
		this.file = file;
	}

	private TransferFile downloadFile(String... params) {
		try {
			String url = params[0];
			URL u = new URL(url);
			String host = u.getProtocol().toLowerCase(Locale.US);
			URLConnection conn;
			long lastModified = 0;
			String contentDisposition = null;
			if (host.startsWith("http")) {
				URL url1 = new URL(url);
				conn = FileTransfer.openWithRedirects(url1, null, 0);
				lastModified = conn.getLastModified();
				Log.d(TAG, "lastModified:" + lastModified);
				contentDisposition = conn.getHeaderField("Content-Disposition");
				Log.d(TAG, "Content-Disposition:" + contentDisposition);
			} else {
				conn = u.openConnection();
			}
			// A quoted filename="a b.zip" lands in group 2. An unquoted filename=a%20b.zip lands
			// in group 1, is trimmed, and is decoded to a b.zip. With no header, the empty string
			// never matches.
			Matcher name = Pattern.compile("(?i)filename=(\"([^\"]*)\"|[^;]*)").matcher(contentDisposition == null ? "" : contentDisposition);
			if (!file.local && name.find()) {
				file.fileName = URLDecoder.decode(name.group(2) != null ? name.group(2) : name.group(1).trim(), file.encoding);
			} else if (!file.local) { // an upload keeps the local file's own name
				// Without a header, the name is the last path segment of the connection's URL,
				// URL-decoded.
				URL reUrl = conn.getURL();
				String urlString = reUrl.getPath();
				file.fileName = URLDecoder.decode(urlString.substring(urlString.lastIndexOf("/") + 1), file.encoding);
			}

			File downloadedFile = resolveInDirectory(params[1], file.fileName);
			// An existing file with the same modification time is skipped only when forceDownload
			// is false; the three-argument TransferFile constructor sets it to true.
			if (downloadedFile.exists() && !file.forceDownload && downloadedFile.lastModified() == lastModified) {
				file.status = 0;
				return file;
			} else if (downloadedFile.exists() && file.namePrefix != null) {
				int dot = file.fileName.lastIndexOf(".");
				file.fileName = file.namePrefix + (dot < 0 ? "" : file.fileName.substring(dot));
				downloadedFile = resolveInDirectory(params[1], file.fileName);
			}
			file.status = 1;
			if(file.local) {
				FileTransfer.upload(conn, downloadedFile, this);
			} else {
				FileTransfer.download(conn, downloadedFile,	this);
			}
			file.status = 0;
		} catch (Exception e) {
			e.printStackTrace();
			file.status = -1;
		}
		
		return file;
	}

	/**
	 * Rejects names whose canonical path leaves the directory, such as ../x. The separator is
	 * appended so that a sibling like /data/dl2 does not pass for base /data/dl.
	 */
	private static File resolveInDirectory(String directory, String name) throws IOException {
		File target = new File(directory, name);
		String basePath = new File(directory, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File name outside download directory: " + name);
		}
		return target;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadFile((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		TransferFile file = (TransferFile)result;
		this.file.setChanged();
		this.file.notifyObservers(new TransferFile[]{file});
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		TransferFile[] values1 = (TransferFile[])values;
		super.onProgressUpdate(values1);
		// Once status leaves 1, the end is reported by onPostExecute, so late progress updates are
		// dropped.
		if (this.file.status != 1)
			return; // finished meanwhile: onPostExecute reports the end once
		this.file.setChanged();
		this.file.notifyObservers(values1);
	}

	/**
	 * Copies byte counts from DownloadProgress, and a total of 0 or less keeps the previous size.
	 * lastPercent advances by one percentStep per callback: a jump from 0 to 5 percent with step 1
	 * publishes once now and again on later callbacks until it catches up.
	 */
	@Override
	public void update(Observable observable, Object data) {
		DownloadProgress dp = (DownloadProgress)observable;
		this.file.bytesDone = dp.downloadedLength;
		if (dp.totalLength > 0) {
			this.file.totalSize = dp.totalLength;
		}
		if (this.file.getPercent() > this.file.lastPercent) {
			this.file.lastPercent += this.file.percentStep;
			this.publishProgress(new TransferFile[]{this.file});
		}
	}
}
