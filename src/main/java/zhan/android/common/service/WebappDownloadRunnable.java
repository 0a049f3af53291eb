/*
 * Downloads a zip from the update server, following redirects, and unpacks its file entries under
 * the app's webapp data folder, then stores 1 under webappVersion in the default preferences. Any
 * IOException is logged and leaves the version unwritten, though files already unpacked stay in
 * place.
 */
package zhan.android.common.service;

import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import zhan.android.common.AndroidUtils;
import zhan.net.FileTransfer;
import zhan.net.FileUtils;

/**
 * Fetches the webapp archive from the update server, unzips it into the webapp folder and records
 * webappVersion.
 */
final class WebappDownloadRunnable implements Runnable {
	final HttpService service;

	WebappDownloadRunnable(HttpService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		File dir = AndroidUtils.getAppDataDir(service, "webapp");
		try {
			URL url = new URL("http://updates.example/" + service.getPackageName() + "/webapp.zip");
			ZipInputStream in = new ZipInputStream(FileTransfer.openWithRedirects(url, null, 0).getInputStream());
			try {
				// The trailing separator makes the prefix test exact, so a sibling folder such as
				// webapp2 does not count as being inside webapp.
				String base = dir.getCanonicalPath() + File.separator;
				for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
					File f = new File(dir, entry.getName());
					// Directory entries are skipped because parent folders are made for each file;
					// entries whose canonical path lands outside the folder, such as ../x, are
					// skipped too.
					if (entry.isDirectory() || !f.getCanonicalPath().startsWith(base)) {
						continue;
					}
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						FileUtils.copyStream(in, out);
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			PreferenceManager.getDefaultSharedPreferences(service).edit().putInt("webappVersion", 1).commit();
		} catch (IOException e) {
			Log.e("HttpService", "webapp download", e);
		}
	}
}
