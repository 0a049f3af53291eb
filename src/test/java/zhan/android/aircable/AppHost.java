package zhan.android.aircable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import zhan.android.common.WifiAdmin;
import zhan.android.common.service.FTPClientService;
import zhan.android.common.service.FTPService;
import zhan.android.common.service.HttpService;
import zhan.android.common.service.TransferService;

/**
 * Does the host's part for tests and the launcher: Wi-Fi connected at 127.0.0.1, the app's services
 * created and bound as Android would, started services' intents delivered while the main looper idles.
 */
public final class AppHost {

	public static final Map<Class<?>, Service> services = new LinkedHashMap<Class<?>, Service>();

	public static int ftpPort, httpPort;

	/** Starts the host with the servers on free ports, so that tests never meet a server left running. */
	public static Application start() throws Exception {
		return start(freePort(), freePort());
	}

	public static Application start(int ftp, int http) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ftpPort = ftp;
		httpPort = http;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_ftp_port", ftp)
				.putInt("key_http_port", http).commit();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID("loopback");
		shadowOf(wm).setConnectionInfo(info);
		// WifiAdmin keeps the first run's manager in a static, which a new process would not.
		WifiAdmin.getInstance(app).wifiManager = wm;
		services.clear();
		for (Class<? extends Service> c : new Class[] { FTPService.class, HttpService.class,
				TransferService.class, FTPClientService.class }) {
			Service s = Robolectric.buildService(c).create().get();
			Intent intent = new Intent(app, c);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, c), s.onBind(intent));
			services.put(c, s);
		}
		return app;
	}

	/**
	 * Builds and shows MainTabs. Android's TabHost selects its first tab when it is added, which
	 * Robolectric's TabHost does not: the host does it here.
	 */
	public static MainTabs launch() throws Exception {
		MainTabs activity = Robolectric.buildActivity(MainTabs.class).setup().get();
		activity.tabHost.setCurrentTab(0);
		idle(500);
		return activity;
	}

	/** Idles the main looper for the given time, delivering started services' intents. */
	public static void idle(long millis) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + millis;
		do {
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				Service s = services.get(resolve(intent));
				if (s != null) {
					s.onStartCommand(intent, 0, 1);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static Class<?> resolve(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			return null;
		}
	}

	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/** Destroys the services, which stops their servers. */
	public static void stop() {
		for (Service s : services.values()) {
			s.onDestroy();
		}
		services.clear();
	}
}
