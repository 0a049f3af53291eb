/*
 * Runs the app's FTP server on loopback through AppHost and drives it from two sides: the app's
 * own screens, and commons-net FTPClient sessions. Results are checked on screen, in
 * notifications, in preferences and in the served folder on disk, whose path comes from the
 * zhan.ftp.base system property. Every client is made through connect or login, which record it in
 * clients so tearDown can disconnect it before AppHost.stop. Settings reach the running server
 * only after the settings screen pauses and queued work is idled, so each test edits, pauses,
 * idles, and only then asserts.
 */
package zhan.android.aircable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zhan.android.aircable.cp.TransportHistContract;
import zhan.android.aircable.fragment.SettingSupport;
import zhan.android.aircable.fragment.SettingsFragment;
import zhan.android.common.service.FTPService;

/**
 * The FTP server as a user runs it: MainTabs starts it, a PC's FTP client (commons-net) uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpServerAppTest {

	/**
	 * Holds every client made by connect, including ones whose login failed, so tearDown can close
	 * them even when a test fails partway.
	 */
	private final List<FTPClient> clients = new ArrayList<FTPClient>();

	/**
	 * Clients are disconnected before AppHost.stop; the isConnected check skips clients that never
	 * connected or were already closed.
	 */
	@After
	public void tearDown() throws Exception {
		for (FTPClient c : clients) {
			if (c.isConnected()) {
				c.disconnect();
			}
		}
		AppHost.stop();
	}

	/**
	 * The 5000 ms control and data timeouts make a stalled server fail the test instead of hanging
	 * it. Passive mode is chosen after connect, so data connections are opened by the client
	 * toward the server's port. The encoding argument lets a test talk GBK to the server.
	 */
	private FTPClient connect(int port, String encoding) throws Exception {
		FTPClient c = new FTPClient();
		clients.add(c);
		c.setControlEncoding(encoding);
		c.setDefaultTimeout(5000);
		c.setDataTimeout(5000);
		c.connect("127.0.0.1", port);
		c.enterLocalPassiveMode();
		return c;
	}

	/**
	 * Login must succeed. Binary type keeps uploaded bytes unchanged, which the 5-byte length
	 * check on the moved file relies on.
	 */
	private FTPClient login(int port, String user, String password) throws Exception {
		FTPClient c = connect(port, "UTF-8");
		assertTrue(c.login(user, password));
		c.setFileType(FTP.BINARY_FILE_TYPE);
		return c;
	}

	/**
	 * Test contents are ASCII, so the default charset gives one byte per character: "hello"
	 * becomes 5 bytes.
	 */
	private static InputStream bytes(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	private static String text(MainTabs a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The same default preference store the app's settings write to, so tests can read and seed
	 * settings directly.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Buttons on the home tab are looked up by string resource ids used as view ids. After each
	 * click, idle(500) gives the service time to stop or start before the label and toast are
	 * checked.
	 */
	@Test
	public void homeButtonStopsAndStartsTheServer() throws Exception {
		Application app = AppHost.start();
		MainTabs a = AppHost.launch();
		String address = "ftp://127.0.0.1:" + AppHost.ftpPort;
		assertEquals(address, text(a, R.id.field_ftp));

		a.findViewById(R.string.ftp_text_stop).performClick();
		AppHost.idle(500);
		assertEquals(a.getString(R.string.ftp_not_running), text(a, R.id.field_ftp));
		assertEquals(a.getString(R.string.ftp_service_stopped), ShadowToast.getTextOfLatestToast());
		// Only ConnectException counts as proof that the listening socket is closed; any other I/O
		// error escapes and fails the test.
		try {
			new Socket("127.0.0.1", AppHost.ftpPort).close();
			fail("the server still answers");
		} catch (ConnectException expected) {
		}

		a.findViewById(R.string.title_open_service).performClick();
		AppHost.idle(500);
		assertEquals(address, text(a, R.id.field_ftp));
		assertEquals(a.getString(R.string.ftp_service_running), ShadowToast.getTextOfLatestToast());
		// A successful anonymous login shows the restarted server accepts sessions, not just that
		// the label changed back.
		login(AppHost.ftpPort, "anonymous", "pc@lan");

		// Wi-Fi off stops the server and the button offers the hotspot; Wi-Fi back starts it again.
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Both the Wi-Fi state broadcast and the network state broadcast are sent explicitly, so
		// receivers listening for either one see Wi-Fi go off.
		wm.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		AppHost.idle(500);
		assertEquals(a.getString(R.string.ftp_wifi_hotspot_off), text(a, R.id.field_ftp));
		a.findViewById(R.string.title_open_wifi).performClick();
		assertEquals(a.getString(R.string.title_open_hotspot),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Turning Wi-Fi back on sends only the network state broadcast; the home tab must show the
		// same address as before.
		wm.setWifiEnabled(true);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		AppHost.idle(500);
		assertEquals(address, text(a, R.id.field_ftp));

		// Leaving the app while the server runs leaves a notification with the address.
		a.onStop();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The server notification is expected under id 0, with the FTP address as its text.
		assertEquals(address, shadowOf(shadowOf(nm).getNotification(0)).getContentText());

		// A start tap handed on while the FTP service is unbound does nothing; binding starts the server.
		for (ServiceConnection sc : shadowOf(app).getBoundServiceConnections()) {
			// Each bound FtpServiceConnection is told its service disconnected, which leaves the
			// activity without a bound FTP service.
			if (sc instanceof FtpServiceConnection) {
				sc.onServiceDisconnected(null);
			}
		}
		// A fresh View given the start button's id goes straight to onClick, bypassing the layout
		// button; the test passes as long as the call returns without throwing.
		View start = new View(a);
		start.setId(R.string.title_open_service);
		a.onClick(start);
	}

	/**
	 * Exercises upload, listing, download, mkdir, a rename across folders, delete and rmdir
	 * against the folder on disk.
	 */
	@Test
	public void pcClientUsesTheServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.start();
		MainTabs a = AppHost.launch();
		File root = new File(System.getProperty("zhan.ftp.base"));
		FTPClient c = login(AppHost.ftpPort, "anonymous", "pc@lan");

		assertTrue(c.storeFile("up.txt", bytes("hello")));
		assertTrue(Arrays.asList(c.listNames()).contains("up.txt"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(c.retrieveFile("up.txt", got));
		assertEquals("hello", got.toString());
		assertTrue(c.makeDirectory("dir"));
		assertTrue(c.rename("up.txt", "dir/moved.txt"));
		// The moved file must be 5 bytes long, the length of "hello". That proves the rename
		// carried the uploaded content into dir.
		assertEquals(5, new File(root, "dir/moved.txt").length());

		// DELE refreshes the storage figures on the home tab.
		((TextView) a.findViewById(R.id.diskcap)).setText("");
		// diskcap was blanked just before, so a non-empty value after the deletions can only come
		// from a refresh they caused.
		assertTrue(c.deleteFile("dir/moved.txt"));
		assertTrue(c.removeDirectory("dir"));
		AppHost.idle(300);
		assertFalse(new File(root, "dir").exists());
		assertFalse(text(a, R.id.diskcap).isEmpty());
	}

	/**
	 * One anonymous session stays open while the settings change, showing that new rights reach
	 * sessions that already logged in. New logins are then checked against the new credentials and
	 * encoding, and finally port and root are changed.
	 */
	@Test
	public void loginAndSettingsApplyToTheRunningServer() throws Exception {
		AppHost.start();
		MainTabs a = AppHost.launch();
		File root = new File(System.getProperty("zhan.ftp.base"));
		// Seeds the root with a dot file, a one-byte keep.txt and a file with a non-ASCII name.
		// With default settings the dot file stays out of listings.
		new File(root, ".hidden").createNewFile();
		FileOutputStream out = new FileOutputStream(new File(root, "keep.txt"));
		out.write('k');
		out.close();
		new File(root, "\u6587\u4ef6.txt").createNewFile();
		FTPClient c = login(AppHost.ftpPort, "anonymous", "pc@lan");
		assertFalse(Arrays.asList(c.listNames()).contains(".hidden"));

		// The settings fragment is found at android.R.id.content of SettingSupport. Checkbox and
		// list values are set through it; user name and password are written straight to
		// preferences.
		ActivityController<SettingSupport> settings = Robolectric.buildActivity(SettingSupport.class).setup();
		SettingsFragment f = (SettingsFragment) settings.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		for (String key : new String[] { "key_prevent_deleting", "key_prevent_receiving",
				"key_prevent_sending", "key_display_hidden" }) {
			((CheckBoxPreference) f.findPreference(key)).setChecked(true);
		}
		((CheckBoxPreference) f.findPreference("key_anonymous")).setChecked(false);
		((CheckBoxPreference) f.findPreference("key_enable_utf8")).setChecked(false);
		((ListPreference) f.findPreference("key_encoding")).setValue("GBK");
		prefs().edit().putString("key_user_name", "pc").putString("key_password", "secret").commit();
		// Pausing the settings screen is what hands the changes to the server; idle(300) lets that
		// work finish.
		settings.pause();
		AppHost.idle(300);

		// The session already logged in gets the new rights.
		assertTrue(Arrays.asList(c.listNames()).contains(".hidden"));
		// With deleting, receiving and sending all prevented, DELE, STOR and RETR each fail. The
		// disk checks confirm nothing was deleted or created.
		assertFalse(c.deleteFile("keep.txt"));
		assertFalse(c.storeFile("new.txt", bytes("n")));
		assertFalse(c.retrieveFile("keep.txt", new ByteArrayOutputStream()));
		assertTrue(new File(root, "keep.txt").exists());
		assertFalse(new File(root, "new.txt").exists());

		// Anonymous login is now refused, and so is a wrong password for user pc.
		assertFalse(connect(AppHost.ftpPort, "UTF-8").login("anonymous", "pc@lan"));
		assertFalse(connect(AppHost.ftpPort, "UTF-8").login("pc", "wrong"));
		// This connection uses GBK for the control channel to match key_encoding. With
		// key_enable_utf8 off, the FEAT reply must not advertise UTF8, and the non-ASCII file name
		// must still decode correctly in the listing.
		FTPClient gbk = connect(AppHost.ftpPort, "GBK");
		assertTrue(gbk.login("pc", "secret"));
		gbk.features();
		assertFalse(gbk.getReplyString().contains("UTF8"));
		assertTrue(Arrays.asList(gbk.listNames()).contains("\u6587\u4ef6.txt"));

		// A new port and root: the server moves, the home tab follows.
		settings.resume();
		// freePort supplies a port nothing is listening on, and the new root gets a single file,
		// so the listing at the end must contain exactly that name.
		int port = AppHost.freePort();
		File other = new File(root, "other");
		other.mkdir();
		new File(other, "in-other.txt").createNewFile();
		((EditTextPreference) f.findPreference("key_ftp_port")).setText(String.valueOf(port));
		((EditTextPreference) f.findPreference("key_ftp_root")).setText(other.getPath());
		settings.pause();
		AppHost.idle(500);
		// The home tab must show the new port, and a login on that port with the same credentials
		// must list only the new root's file.
		assertEquals("ftp://127.0.0.1:" + port, text(a, R.id.field_ftp));
		assertEquals(Arrays.asList("in-other.txt"), Arrays.asList(login(port, "pc", "secret").listNames()));
	}

	/**
	 * Follows a sequence of uploads through the app's reactions: a notification and dialog for
	 * each received file, the clipboard, the history provider, the file counter, turning auto-open
	 * off, and .apk handling. It ends with a download that starts late.
	 */
	@Test
	public void receivedFileOpensDialogAndJoinsHistory() throws Exception {
		Application app = AppHost.start();
		AppHost.launch();
		File root = new File(System.getProperty("zhan.ftp.base"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		FTPClient c = login(AppHost.ftpPort, "anonymous", "pc@lan");

		assertTrue(c.storeFile("note.txt", bytes("abc")));
		AppHost.idle(300);
		String path = new File(root, "note.txt").getPath();
		// The received-file notification is keyed by the hash code of the stored file's path. The
		// same key is used to show that the positive button cancels it.
		assertNotNull(shadowOf(nm).getNotification(path.hashCode()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("note.txt", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(path, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertNull(shadowOf(nm).getNotification(path.hashCode()));
		// The transfer history must hold exactly one row titled note.txt, and key_file_count must
		// be 1.
		Cursor row = app.getContentResolver().query(TransportHistContract.tranHistsUri, null, "title=?",
				new String[] { "note.txt" }, null);
		assertEquals(1, row.getCount());
		row.close();
		assertEquals(1, prefs().getLong("key_file_count", 0));

		assertTrue(c.storeFile("second.txt", bytes("2")));
		AppHost.idle(300);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("second.txt", shadowOf(dialog).getTitle());
		// The negative button on the second file's dialog turns key_auto_open_file off. The third
		// upload therefore opens no dialog, so the latest dialog is still second.txt, while the
		// counter still reaches 3.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertFalse(prefs().getBoolean("key_auto_open_file", true));
		assertTrue(c.storeFile("third.txt", bytes("3")));
		AppHost.idle(300);
		assertEquals("second.txt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(3, prefs().getLong("key_file_count", 0));

		// An .apk goes to the installer instead.
		prefs().edit().putBoolean("key_auto_open_file", true).commit();
		// With auto-open back on, an .apk starts an activity with the package-archive MIME type
		// instead of opening a new dialog.
		assertTrue(c.storeFile("app.apk", bytes("pk")));
		AppHost.idle(300);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("second.txt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// A slow PC: the data connection opens a second late, so the speed is under 1 B/s when the
		// progress notification is shown.
		c.epsv();
		// EPSV replies with the port between "|||" and "|". For example, "229 Entering Extended
		// Passive Mode (|||50123|)" gives 50123.
		int port = Integer.parseInt(c.getReplyString().replaceAll("(?s).*\\|\\|\\|(\\d+)\\|.*", "$1"));
		// sendCommand issues RETR without opening the data connection, so the test can open it
		// itself 1100 ms later. The first byte read must be '3', the content of third.txt.
		// completePendingCommand then reads the server's final reply.
		c.sendCommand("RETR", "third.txt");
		Thread.sleep(1100);
		Socket data = new Socket("127.0.0.1", port);
		assertEquals('3', data.getInputStream().read());
		data.close();
		assertTrue(c.completePendingCommand());
	}

	/**
	 * Runs without AppHost. Each boot broadcast is delivered only when the main looper idles. With
	 * key_auto_startup unset nothing is started; once it is set, FTPService is started.
	 */
	@Test
	public void bootStartsTheServerOnlyWhenStartOnBootIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadow.getNextStartedService());

		prefs().edit().putBoolean("key_auto_startup", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FTPService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
	}
}
