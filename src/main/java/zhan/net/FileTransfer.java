/*
 * Moves files over URL connections. openWithRedirects builds an HTTP request with cookies,
 * no-cache headers, timeouts and an optional Range start, and follows 302 responses by hand.
 * download copies a connection's body into a file and, after an IOException, reconnects through
 * openWithRedirects to resume from the byte count its DownloadProgress last reported. upload
 * streams a file into a connection's output. Both transfers report cumulative byte counts to the
 * given Observer.
 */
package zhan.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Observer;

/**
 * 文件的上传和下载.
 */
public final class FileTransfer {

	/**
	 * The last connection is returned even when its status is neither 200 nor an accepted 206, so
	 * callers must check it.
	 */
	public static HttpURLConnection openWithRedirects(URL url,
			String cookie, long fileLength) throws IOException {
		int numRedirects = 0;
		HttpURLConnection urlConnection = null;
		String cooks = cookie;
		int responseCode = 0;

		// The body runs at most four times, because numRedirects starts at 0 and the loop
		// continues while it is 3 or less; any status other than 200 or an accepted 206 uses up
		// one pass.
		do {
			if (urlConnection != null)
				urlConnection.disconnect();
			urlConnection = (HttpURLConnection) url.openConnection();
			if (cooks != null && cooks.length() != 0)
				urlConnection.setRequestProperty("Cookie", cooks);
			urlConnection
					.setRequestProperty("User-Agent", UserAgent.get());
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setRequestProperty("Pragma", "no-cache");
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			// Asks the server to resume after the bytes already saved; for example, 4096 sends
			// "bytes=4096-".
			if (fileLength > 0)
				urlConnection.setRequestProperty("Range", "bytes="
						+ fileLength + "-");
			urlConnection.setRequestProperty("Content-Type",
					"text/html;charSet=UTF-8");
			// Redirects are followed by hand so that each 302's Set-Cookie can be added to the
			// next request.
			urlConnection.setInstanceFollowRedirects(false);

			responseCode = urlConnection.getResponseCode();
			// Only a 302 changes the URL; any other failing status retries the same URL.
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				if (cooks == null)
					cooks = "";
				String key = urlConnection.getHeaderField("Set-Cookie");
				if (key != null)
					cooks += key + ";";

				String location = urlConnection.getHeaderField("location");
				if (location != null)
					url = new URL(location);
			}

			if (responseCode == HttpURLConnection.HTTP_OK)
				break;
			// A 206 is accepted only when a range was actually requested.
			if (fileLength > 0
					&& responseCode == HttpURLConnection.HTTP_PARTIAL)
				break;
			numRedirects++;
		} while (numRedirects <= 3);

		if (responseCode != HttpURLConnection.HTTP_OK
				&& (fileLength <= 0 || responseCode != HttpURLConnection.HTTP_PARTIAL))
			System.out.println(responseCode + ":"
					+ urlConnection.getResponseMessage());
		return urlConnection;
	}

	/*** 下载文件 ***/
	public static void download(URLConnection connection, File file,
			Observer observer) throws IOException {

		// The content length is -1 when unknown, so the loop then runs until a full read returns.
		int totalLength = connection.getContentLength();
		long lastModified = connection.getLastModified();
		long hasDownloaded = 0;
		DownloadProgress progress = new DownloadProgress();
		progress.totalLength = totalLength;
		progress.addObserver(observer);
		
		int connectCount = 0;
		URLConnection conn = connection;		
		// With a content length of 0 the loop is skipped and only the message below is printed.
		while (hasDownloaded != totalLength) {
			try {
				// The first pass uses the caller's connection; each retry opens a new one.
				if (connectCount > 0) {
					String header = null;
					// Header keys are scanned from index 1 for the first Set-Cookie; if none is
					// found, header ends as null and no cookie is sent.
					for (int i = 1; (header = conn.getHeaderFieldKey(i)) != null; i++) {
						if (header.equalsIgnoreCase("Set-Cookie")) {
							header = conn.getHeaderField(i);
							break;
						}
					}
					URL url = conn.getURL();
					String protocol = url.getProtocol().toLowerCase(Locale.US);
					// HTTP and HTTPS retries ask for a range starting at hasDownloaded; other
					// protocols reopen from the start.
					if (protocol.startsWith("http"))
						conn = openWithRedirects(conn.getURL(), header,
								hasDownloaded);
					else
						conn = conn.getURL().openConnection();
				}
				InputStream input = null;
				RandomAccessFile raf = null;
				long downloaded = 0;

				try {
					input = conn.getInputStream();
					raf = new RandomAccessFile(file, "rw");
					// only a partial answer resumes; any other brings the whole body again
					if (!(conn instanceof HttpURLConnection)
							|| ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
						hasDownloaded = 0;
					// Truncates the file to the resume point, so bytes left past it by a failed
					// attempt or an older file are dropped; 0 empties the file.
					raf.setLength(hasDownloaded);
					if (hasDownloaded > 0)
						raf.seek(hasDownloaded);
					byte[] data = new byte[6 * 1024];
					int bytesRead = 0;

					while ((bytesRead = input.read(data)) != -1) {
						raf.write(data, 0, bytesRead);
						downloaded += bytesRead;
						// The reported count includes the bytes kept from earlier attempts.
						progress.reportProgress(downloaded + hasDownloaded);
					}
				} finally {
					try {
						if (raf != null)
							raf.close();
						if (input != null)
							input.close();
					} catch (IOException ex) {
					}
				}
				// getLastModified returns 0 when the server sends no date, and the file time is
				// then left unchanged.
				if (lastModified > 0) {
					file.setLastModified(lastModified);
				}
				// A read that reaches end of stream ends the download, even if fewer bytes than
				// the content length arrived.
				return;
			} catch (IOException ioex) {
				ioex.printStackTrace();
				// The next attempt resumes from the last count reported to observers.
				hasDownloaded = progress.downloadedLength;
				// Attempts 0 through 4 fail with a retry message; a sixth failure rethrows the
				// exception.
				if (connectCount < 5)
					System.out.println("download retry:" + connectCount++);
				else
					throw ioex;
			}
		}
		// Reached only when the loop never ran, or when a failed attempt had already reported
		// every byte.
		if (hasDownloaded == totalLength)
			System.out.println("file already downloaded");
	}

	/*** 上传文件 ***/
	public static void upload(URLConnection conn, File file,
							  Observer observer) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(file);
			// Output must be enabled before getOutputStream is called.
			conn.setDoOutput(true);

			output = conn.getOutputStream();
			byte[] data = new byte[6 * 1024];
			long total = 0;
			int bytesRead = 0;

			// totalLength stays 0 here because the upload size is never set.
			DownloadProgress progress = new DownloadProgress();
			progress.addObserver(observer);
			while ((bytesRead = input.read(data)) != -1) {
				output.write(data, 0, bytesRead);
				total += bytesRead;
				progress.reportProgress(total);
			}
			System.out.println("File uploaded");
		} finally {
			try {
				if (input != null)
					input.close();
				// Closing the output stream ends the request body; errors while closing are
				// ignored.
				if (output != null)
					output.close();
			} catch (IOException ex) {}
		}
	}
}
