package zhan.android.aircable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zhan.android.common.AndroidUtils;
import zhan.android.common.service.FTPService;

/** MainTabs' own jobs, the hotspot, the older MainActivity and SettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Created on a test's first serveUpdates call; stays null in tests that serve nothing, which
	 * tearDown checks.
	 */
	private HttpServer updates;

	/**
	 * stop(0) shuts the HTTP server down without waiting for open exchanges.
	 */
	@After
	public void tearDown() {
		AppHost.stop();
		if (updates != null) {
			updates.stop(0);
		}
		cn.waps.b.setPoints(0);
	}

	/** The update server's stand-in: updates.example is 127.0.0.1 in tests. */
	private void serveUpdates(final String json) throws Exception {
		// Binding port 80 is retried up to 101 times with 100 ms between tries, about ten seconds,
		// in case an earlier test's server has not yet released the port. The last BindException
		// is rethrown.
		for (int i = 0; updates == null; i++) {
			try {
				updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (BindException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		updates.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// update.json returns the given JSON and notes.txt returns "new". Any other path gets
			// a null body and is answered with 404 and length -1, which HttpServer sends with no
			// body.
			byte[] body = path.endsWith("/update.json") ? json.getBytes("UTF-8")
					: path.endsWith("/notes.txt") ? "new".getBytes("UTF-8") : null;
			if (path.endsWith("/notes.txt")) // the usual header: a quoted name, another parameter
				ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"notes.txt\"; size=3");
			// chunked, as a server sends what it does not know the length of
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : 0);
			if (body != null) {
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
			ex.close();
		});
		updates.start();
	}

	/**
	 * Builds the update description with the given version code. Tests pass 2 to get a
	 * newer-version offer and 1 to get none. The url points at notes.txt on the local server.
	 */
	private static String update(int versionCode) {
		return "{\"verionCode\":" + versionCode + ",\"title\":\"AirCable 2\",\"desc\":\"Faster\","
				+ "\"url\":\"http://updates.example/zhan.android.aircable/notes.txt\"}";
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls up to 50 times with idle(100) in between, about five seconds, for a showing
	 * AlertDialog with that title. Returns null if none appears.
	 */
	private static AlertDialog waitForDialog(CharSequence title) throws Exception {
		for (int i = 0; i < 50; i++) {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && title.equals(shadowOf(d).getTitle())) {
				return d;
			}
			AppHost.idle(100);
		}
		return null;
	}

	private static void click(AlertDialog d, int which) throws Exception {
		d.getButton(which).performClick();
		AppHost.idle(100);
	}

	/**
	 * Matches the preference by identity and clicks every list position holding it, using the
	 * position as the item id.
	 */
	private static void clickPreference(ListView list, Preference p) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == p) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/**
	 * Opens the preference's dialog, types the text and confirms with the positive button.
	 */
	private static void enter(ListView list, EditTextPreference p, String text) throws Exception {
		clickPreference(list, p);
		p.getEditText().setText(text);
		click((AlertDialog) p.getDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Returns the manager so callers can set up more Wi-Fi state on it.
	 */
	private static WifiManager wifiOff() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		return wm;
	}

	/**
	 * Each assertion reads the preference with the opposite default, so it can only pass if the
	 * app wrote the value. A second MainTabs must come back with item 1 selected.
	 */
	@Test
	public void actionBarListSetsAutoOpenAndComesBackOnResume() throws Exception {
		AppHost.start();
		MainTabs activity = AppHost.launch();
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		AppHost.idle(100);
		assertFalse(prefs().getBoolean("key_auto_open_file", true));
		assertFalse(prefs().getBoolean("key_tran_notify_flag", true));

		MainTabs again = AppHost.launch();
		assertEquals(1, again.getSupportActionBar().getSelectedNavigationIndex());
		again.getSupportActionBar().setSelectedNavigationItem(0);
		AppHost.idle(100);
		assertTrue(prefs().getBoolean("key_auto_open_file", false));
		assertTrue(prefs().getBoolean("key_tran_notify_flag", false));
	}

	/**
	 * 99 files bring no reminder and 100 do. After reset, a relaunch at 100 shows nothing, so the
	 * reminder appears once per hundred files.
	 */
	@Test
	public void rateReminderOffersStorePageOncePerHundredFiles() throws Exception {
		AppHost.start();
		prefs().edit().putLong("key_file_count", 99).commit();
		AppHost.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs().edit().putLong("key_file_count", 100).commit();
		MainTabs activity = AppHost.launch();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("100 files moved so far. If the app helps you, please rate it.", shadowOf(d).getMessage());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=zhan.android.aircable"),
				shadowOf(activity).getNextStartedActivity().getData());

		ShadowAlertDialog.reset();
		AppHost.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// no app can show the store page: nothing opens, and nothing crashes
		prefs().edit().putLong("key_file_count", 400).commit();
		activity = AppHost.launch();
		// checkActivities(true) makes an unresolvable startActivity throw
		// ActivityNotFoundException. The click must still return normally with no activity
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Version 2 is offered in a dialog titled with the update's title. Confirming it downloads
	 * notes.txt into the app data directory, and the polling loop waits up to about five seconds
	 * for a chooser wrapping a view intent for that file.
	 */
	@Test
	public void updateCheckOffersNewerVersionAndOpensItsDownload() throws Exception {
		serveUpdates(update(2));
		AppHost.start();
		MainTabs activity = AppHost.launch();
		AlertDialog d = waitForDialog("AirCable 2");
		assertNotNull(d);
		click(d, AlertDialog.BUTTON_POSITIVE);
		File notes = new File(AndroidUtils.getAppDataDir(activity, null), "notes.txt");
		Intent chooser = null;
		for (int i = 0; i < 50 && chooser == null; i++) {
			AppHost.idle(100);
			chooser = shadowOf(activity).getNextStartedActivity();
		}
		assertTrue(notes.exists());
		Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(notes), open.getData());
	}

	@Test
	public void updateCheckKeepsItsIntervalsAndSkipsOlderVersions() throws Exception {
		serveUpdates(update(1));
		AppHost.start();
		// 4 × 24 × 3600 × 1000 = 345,600,000 ms before now.
		long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
		prefs().edit().putLong("_key_last_update", fourDaysAgo).commit();
		// MainActivity's setup leaves the stored check time untouched, while MainTabs' launch
		// moves it forward and leads to a METADATA_READY broadcast. Version 1 is not newer, so no
		// dialog follows.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(fourDaysAgo, prefs().getLong("_key_last_update", 0));

		AppHost.launch();
		assertTrue(prefs().getLong("_key_last_update", 0) > fourDaysAgo);
		for (int i = 0; i < 50 && count("zhan.android.transfer.METADATA_READY_ACTION") == 0; i++) {
			AppHost.idle(100);
		}
		assertTrue(count("zhan.android.transfer.METADATA_READY_ACTION") > 0);
		AppHost.idle(200);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.pause().stop().destroy();
	}

	/**
	 * The ad container holds one ad view, and the close button hides both the button and the
	 * container.
	 */
	@Test
	public void adShowsAndItsCloseButtonHidesIt() throws Exception {
		AppHost.start();
		MainTabs activity = AppHost.launch();
		assertEquals(1, activity.adContainer.getChildCount());
		assertEquals(View.VISIBLE, activity.adCloseButton.getVisibility());
		activity.adCloseButton.performClick();
		assertEquals(View.GONE, activity.adCloseButton.getVisibility());
		assertEquals(View.GONE, activity.adContainer.getVisibility());
	}

	@Test
	public void adCloseInChinaSpendsPointsAndRemovalIsRemembered() throws Exception {
		// zh-rCN switches ad closing to the points flow. With too few points, confirming the
		// prompt keeps the ad and leaves _adRemoved false.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		AppHost.start();
		MainTabs activity = AppHost.launch();
		activity.adCloseButton.performClick();
		AppHost.idle(100);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Removing the ads costs 120 points. Earn points from the offers?", shadowOf(d).getMessage());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
		assertFalse(prefs().getBoolean("_adRemoved", false));

		cn.waps.b.setPoints(120);
		activity.adCloseButton.performClick();
		AppHost.idle(100);
		// Closing now hides the ad and stores _adRemoved, so a new MainTabs adds no ad view.
		assertEquals(View.GONE, activity.adCloseButton.getVisibility());
		assertEquals(View.GONE, activity.adContainer.getVisibility());
		assertTrue(prefs().getBoolean("_adRemoved", false));
		assertEquals(0, AppHost.launch().adContainer.getChildCount());
	}

	/**
	 * Wi-Fi is off, with an empty hotspot configuration and DhcpInfo. On the dialog, the positive
	 * button opens Wi-Fi settings and the negative button starts waiting for the hotspot behind a
	 * progress dialog, first in MainTabs and then in MainActivity.
	 */
	@Test
	public void hotspotDialogsCreateHotspotAndWaitForIt() throws Exception {
		AppHost.start();
		WifiManager wm = wifiOff();
		wm.setWifiApConfiguration(new WifiConfiguration());
		shadowOf(wm).setDhcpInfo(new DhcpInfo());
		MainTabs tabs = AppHost.launch();
		tabs.findViewById(R.string.title_open_wifi).performClick();
		AppHost.idle(100);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
		click(d, AlertDialog.BUTTON_NEGATIVE);
		ProgressDialog tabsWait = tabs.progressDialog;
		assertTrue(tabsWait.isShowing());

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.toggleButton.performClick();
		AppHost.idle(100);
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.progressDialog.isShowing());
		// Robolectric's WifiManager cannot turn the hotspot on, so HotspotWaiter ends on its 30 s limit.
		for (int i = 0; i < 70 && count("zhan.aircable.android.FTPService.HOTSPOT_OPENED") < 2; i++) {
			// Up to 70 × 500 ms = 35 s, long enough for both waits to end and send their two
			// HOTSPOT_OPENED broadcasts, after which both progress dialogs must be closed.
			AppHost.idle(500);
		}
		assertFalse(tabsWait.isShowing());
		assertFalse(main.progressDialog.isShowing());
		c.pause().stop().destroy();
	}

	/**
	 * Counts every broadcast with that action sent so far in the test, not just new ones.
	 */
	private static int count(String action) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * MainActivity's toggle button moves through three labels: Stop while serving, Start after
	 * stopping, and Open Wi-Fi when Wi-Fi is off. The status, address and storage texts and the
	 * hidden buttons are checked in the first state.
	 */
	@Test
	public void mainActivityToggleGoesThroughItsStates() throws Exception {
		AppHost.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		AppHost.idle(300);
		assertEquals("Stop", a.toggleButton.getText().toString());
		assertEquals("ftp://127.0.0.1:" + AppHost.ftpPort, text(a, R.id.status_text));
		assertEquals("Wi-Fi: \"loopback\"", text(a, R.id.address_view));
		assertEquals("Storage: 0 B, 0 B free", text(a, R.id.storage_info));
		for (int id : new int[] { R.id.service_button, R.id.ftp_button, R.id.http_button })
			assertEquals(View.GONE, a.findViewById(id).getVisibility());

		// Clicking Stop must stop FTPService.
		a.toggleButton.performClick();
		assertEquals(FTPService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The device destroys the unbound service, which stops its server.
		((FTPService) AppHost.services.get(FTPService.class)).stopServer();
		AppHost.idle(300);
		assertEquals("Start", a.toggleButton.getText().toString());
		assertEquals("Server is not running", text(a, R.id.status_text));

		a.toggleButton.performClick();
		AppHost.idle(300);
		assertEquals("Stop", a.toggleButton.getText().toString());
		assertFalse(a.ftpService.isServerStopped());

		// The Wi-Fi change is noticed on the pause and resume that follow, which relabel the
		// button Open Wi-Fi. Clicking it then asks for Wi-Fi or a hotspot.
		wifiOff();
		c.pause().resume();
		assertEquals("Open Wi-Fi", a.toggleButton.getText().toString());
		a.toggleButton.performClick();
		assertNotNull(waitForDialog("Wi-Fi or hotspot needed"));

		// The settings menu item opens SettingSupport.
		assertTrue(shadowOf(a).clickMenuItem(R.id.settings_menuitem));
		assertEquals("zhan.android.aircable.fragment.SettingSupport",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	/**
	 * Confirming the version-2 offer downloads notes.txt, and a dialog for it follows. A receive
	 * broadcast for photo.xyz then opens a dialog named after the file.
	 */
	@Test
	public void mainActivityDialogsForReceivedFilesRetriesAndUpdates() throws Exception {
		serveUpdates(update(2));
		AppHost.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		click(waitForDialog("AirCable 2"), AlertDialog.BUTTON_POSITIVE);
		assertNotNull(waitForDialog("notes.txt"));

		File received = new File(Environment.getExternalStorageDirectory(), "photo.xyz");
		received.createNewFile();
		a.sendBroadcast(new Intent("zhan.aircable.android.FTPService.TRANSFERED")
				.putExtra("_FILE_PATH", received.getPath()).putExtra("_IS_RECEIVE", true));
		AlertDialog file = waitForDialog("photo.xyz");
		click(file, AlertDialog.BUTTON_NEGATIVE);
		// The negative button opens an activity given the file's parent folder in _path.
		assertEquals(received.getParent(), shadowOf(a).getNextStartedActivity().getStringExtra("_path"));
		// No app handles the .xyz file, so opening it shows a toast and a Received files retry
		// dialog. The toast is reset so the retry must produce a new one.
		click(file, AlertDialog.BUTTON_POSITIVE);
		assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
		AlertDialog retry = waitForDialog("Received files");
		ShadowToast.reset();
		click(retry, AlertDialog.BUTTON_POSITIVE);
		assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	/**
	 * Covers the older settings screen. The app name summary shows 1.0, rating opens a market URI,
	 * and sharing opens a chooser. With checkActivities on, rating starts nothing.
	 */
	@Test
	public void olderSettingsRefuseBadPortAndRootAndBroadcastChanges() throws Exception {
		AppHost.start();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		ListView list = s.getListView();
		assertEquals("1.0", s.findPreference("key_app_name").getSummary());
		clickPreference(list, s.findPreference("key_rate_app"));
		assertEquals("market", shadowOf(s).getNextStartedActivity().getData().getScheme());
		clickPreference(list, s.findPreference("key_share_app"));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());
		shadowOf(s.getApplication()).checkActivities(true);
		clickPreference(list, s.findPreference("key_rate_app"));
		assertNull(shadowOf(s).getNextStartedActivity());

		EditTextPreference port = (EditTextPreference) s.findPreference("key_ftp_port");
		// Port 21 is refused with a toast and the stored port stays AppHost.ftpPort; 3021 is
		// stored as an int.
		enter(list, port, "21");
		assertEquals("Choose a port of 1024 or above", ShadowToast.getTextOfLatestToast());
		assertEquals(AppHost.ftpPort, prefs().getInt("key_ftp_port", 0));
		enter(list, port, "3021");
		assertEquals(3021, prefs().getInt("key_ftp_port", 0));

		EditTextPreference root = (EditTextPreference) s.findPreference("key_ftp_root");
		// The root dialog opens filled with the storage path, and a folder that does not exist is
		// refused.
		clickPreference(list, root);
		assertEquals(AndroidUtils.getStoragePath(s), root.getEditText().getText().toString());
		enter(list, root, "/no/such/folder");
		assertEquals("That folder does not exist", ShadowToast.getTextOfLatestToast());

		c.pause();
		// Pausing sends PROPERTIES_CHANGED as the test's first broadcast. It lists only
		// key_ftp_port, because the refused root was never stored.
		Intent changed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("zhan.aircable.android.FTPService.PROPERTIES_CHANGED", changed.getAction());
		assertEquals("[key_ftp_port]", changed.getStringArrayListExtra("_FTP_PROPERTIES").toString());
	}
}
