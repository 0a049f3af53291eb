/*
 * Receives settings changes and service commands for the HTTP server. A root change updates the
 * static root path. A port or enable change stops the server and starts it again through
 * startServerIfEnabled, and a port change first replaces the server instance. CLOSE stops both the
 * server and the service. Wi-Fi turning off stops only the server.
 */
package zhan.android.common.service;

import a.a.a.v;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zhan.android.common.AndroidUtils;

/**
 * Applies changed settings to the HTTP server, and stops it when Wi-Fi goes off or on CLOSE.
 */
final class HttpServiceReceiver extends BroadcastReceiver {
	final HttpService service;

	HttpServiceReceiver(HttpService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("zhan.aircable.android.FTPService.PROPERTIES_CHANGED".equals(intent.getAction())) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
			List<String> keys = intent.getStringArrayListExtra("_FTP_PROPERTIES");
			if (keys.contains("key_ftp_root")) {
				// The static root is set before any restart below, so a restarted server sees the
				// new root.
				HttpService.rootPath = prefs.getString("key_ftp_root", AndroidUtils.getStoragePath(service));
			}
			if (keys.contains("key_http_port") || keys.contains("key_http_enable")) {
				service.stopServer();
				// Only a port change builds a new server instance. An enable change restarts the
				// existing one.
				if (keys.contains("key_http_port")) {
					List<File> roots = new ArrayList<File>();
					// The new instance serves just the app's webapp data folder, bound to the
					// local IP and the saved port, 2122 by default.
					roots.add(AndroidUtils.getAppDataDir(service, "webapp"));
					service.server = new v(AndroidUtils.getLocalIpAddress(), prefs.getInt("key_http_port", 2122), roots);
				}
				service.startServerIfEnabled();
			}
		} else if ("zhan.aircable.android.Service.CLOSE".equals(intent.getAction())) {
			service.stopServer();
			// The service itself is stopped only on CLOSE. When Wi-Fi goes off it stays alive with
			// its server stopped.
			service.stopHttpService();
		} else if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED) {
			service.stopServer();
		}
	}
}
