package zhan.android.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.util.Properties;

import zhan.android.common.AndroidUtils;
import zhan.ftp.server.FtpServer;

/**
 * Applies changed settings to the FTP server, and stops it when Wi-Fi goes off or on CLOSE.
 */
final class CommandReceiver extends BroadcastReceiver {
	final FTPService service;

	CommandReceiver(FTPService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("zhan.aircable.android.FTPService.PROPERTIES_CHANGED".equals(intent.getAction())) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
			for (String key : intent.getStringArrayListExtra("_FTP_PROPERTIES")) {
				if ("key_prevent_deleting".equals(key)) {
					service.applyPreventDeleting();
				} else if ("key_prevent_receiving".equals(key)) {
					service.applyPreventReceiving();
				} else if ("key_prevent_sending".equals(key)) {
					service.applyPreventSending();
				} else if ("key_anonymous".equals(key)) {
					service.applyAnonymous();
				} else if ("key_display_hidden".equals(key)) {
					service.applyDisplayHidden();
				} else if ("key_enable_utf8".equals(key)) {
					service.applyUtf8Option();
				} else if ("key_encoding".equals(key)) {
					service.applyEncoding();
				} else if ("key_ftp_root".equals(key)) {
					System.setProperty("zhan.ftp.base", prefs.getString("key_ftp_root", AndroidUtils.getStoragePath(service)));
				} else if ("key_ftp_port".equals(key)) {
					// A running server is restarted on the new port; a stopped one takes it on its next start.
					boolean restart = !FTPService.server.isStopped();
					// The old server's stop, reported late, would show the new one as stopped.
					FTPService.server.setTransmissionListener(null);
					service.stopServer();
					FTPService.server = new FtpServer(new Properties(), prefs.getInt("key_ftp_port", 2121));
					FTPService.server.setTransmissionListener(service);
					FTPService.server.setAuthenticator(new PrefsAuthenticator(service));
					if (restart) {
						service.startServer();
					}
				}
			}
		} else if ("zhan.aircable.android.Service.CLOSE".equals(intent.getAction())
				|| intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED) {
			service.stopServer();
		}
	}
}
