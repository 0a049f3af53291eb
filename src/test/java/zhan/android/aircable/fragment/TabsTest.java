package zhan.android.aircable.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import zhan.android.aircable.AppHost;
import zhan.android.aircable.MainTabs;
import zhan.android.aircable.R;
import zhan.android.common.AndroidUtils;
import zhan.net.FileUtils;

/** The home and help tabs, the pages their menus open, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String text(MainTabs a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
	private static String size(long blocks) {
		return FileUtils.formatSize(blocks * ShadowStatFs.BLOCK_SIZE);
	}

	private static Intent menu(MainTabs a, int id) {
		shadowOf(a).clickMenuItem(id);
		return shadowOf(a).getNextStartedActivity();
	}

	private static MainTabs launchWithStorage() throws Exception {
		AppHost.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
		return AppHost.launch();
	}

	@Test
	public void homeTabShowsAddressesStorageShortcutAndMenu() throws Exception {
		MainTabs a = launchWithStorage();
		assertEquals("ftp://127.0.0.1:" + AppHost.ftpPort, text(a, R.id.field_ftp));
		assertEquals("http://127.0.0.1:" + AppHost.httpPort, text(a, R.id.field_http));
		assertEquals("Wi-Fi: \"loopback\"", text(a, R.id.large_text));
		assertEquals("Storage: " + size(1000) + ", " + size(300) + " free", text(a, R.id.diskcap));
		assertEquals(View.GONE, a.findViewById(R.id.toggle_button).getVisibility());

		a.findViewById(R.id.ftp_button).performClick();
		AppHost.idle(100);
		File bat = new File(AndroidUtils.getStoragePath(a), "AirFtp.bat");
		assertEquals("start explorer ftp://anonymous:anonymous@127.0.0.1:" + AppHost.ftpPort,
				FileUtils.readFile(bat).trim());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Open on PC", shadowOf(d).getTitle());
		assertTrue(shadowOf(d).getMessage().toString().contains("ftp://127.0.0.1:" + AppHost.ftpPort));

		assertEquals(SettingSupport.class.getName(), menu(a, R.id.itemSettings).getComponent().getClassName());
		assertEquals("zhan.android.aircable.client.FileListSupport",
				menu(a, R.id.itemFileManager).getComponent().getClassName());
		assertEquals(FtpClientHomeSupport.class.getName(), menu(a, R.id.itemFtpClient).getComponent().getClassName());
		assertEquals(Intent.ACTION_CHOOSER, menu(a, R.id.itemFeedback).getAction());
		Intent share = menu(a, R.id.itemAdShare).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
		shadowOf(a).clickMenuItem(R.id.itemAd);
		assertFalse(prefs().getBoolean("_asu", true));

		Intent about = menu(a, R.id.itemAbout);
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(AboutSupport.class, about).setup().get()
				.findViewById(android.R.id.content);
		assertEquals("Wi-Fi File Server 1.0", ((TextView) content.getChildAt(0)).getText().toString());

		Intent help = menu(a, R.id.itemHelp);
		WebViewSupport page = Robolectric.buildActivity(WebViewSupport.class, help).setup().get();
		assertEquals("Help", page.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Uri.fromFile(new File(AndroidUtils.getAppDataDir(a, "webapp"), "faq.htm")).toString(),
				shadowOf(web).getLastLoadedUrl());

		// the home button opens the store page, and nothing when no app can show it
		assertEquals("market", menu(a, android.R.id.home).getScheme());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(menu(a, android.R.id.home));
	}

	@Test
	public void homeTabShowsTwoCardsWhenASecondWritableStoreDiffers() throws Exception {
		File sd = RuntimeEnvironment.getApplication().getDir("sdcard", Context.MODE_PRIVATE);
		StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
				"Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(),
				Environment.MEDIA_MOUNTED).build());
		ShadowStatFs.registerStats(sd, 2000, 100, 100);
		MainTabs a = launchWithStorage();
		assertEquals("Phone: " + size(1000) + ", " + size(300) + " free SD card: " + size(2000) + ", " + size(100)
				+ " free", text(a, R.id.diskcap));
	}

	private static WebView helpTab(MainTabs a) throws Exception {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("help");
		AppHost.idle(100);
		return (WebView) a.findViewById(R.id.webView1);
	}

	@Test
	public void helpTabShowsItsPageAndHandsLinksOn() throws Exception {
		AppHost.start();
		MainTabs a = AppHost.launch();
		WebView web = helpTab(a);
		assertEquals("file:///android_asset/help.htm", shadowOf(web).getLastLoadedUrl());
		for (String url : new String[] { "market://details?id=zhan.android.aircable", "http://updates.example/faq.htm" }) {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
			assertEquals(Uri.parse(url), shadowOf(a).getNextStartedActivity().getData());
		}
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"mailto:support@example.com?subject=Feedback"));
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertEquals(SettingSupport.class.getName(), menu(a, R.id.menu_settings).getComponent().getClassName());
		assertEquals(Intent.ACTION_CHOOSER, menu(a, R.id.menu_feedback).getAction());
	}

	@Test
	public void helpPageFollowsTheCountryAndMailtoKeepsItsAddress() throws Exception {
		AppHost.start();
		String[][] pages = { { "zh-rCN", "help_CN.htm" }, { "zh-rTW", "help_TW.htm" }, { "zh-rHK", "help_TW.htm" } };
		for (String[] page : pages) {
			RuntimeEnvironment.setQualifiers(page[0]);
			MainTabs a = AppHost.launch();
			WebView web = helpTab(a);
			assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@example.com");
			Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}

	private static void open(ListView list, Preference p) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == p) {
				list.performItemClick(null, i, i);
			}
		}
	}

	private static Button okButton(DialogPreference p) {
		return ((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
	}

	private static void ok(DialogPreference p) throws Exception {
		okButton(p).performClick();
		AppHost.idle(100);
	}

	private static boolean okEnabled(DialogPreference p, String password) {
		((EditText) p.getDialog().findViewById(R.id.hotspot_edit_password)).setText(password);
		return okButton(p).isEnabled();
	}

	@Test
	public void settingsRefuseBadValuesCheckDialogInputAndBroadcastChanges() throws Exception {
		AppHost.start();
		MainTabs a = AppHost.launch();
		ActivityController<SettingSupport> c = Robolectric.buildActivity(SettingSupport.class,
				menu(a, R.id.itemSettings)).setup();
		SettingsFragment f = (SettingsFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView list = (ListView) ((ViewGroup) f.getView()).getChildAt(0);

		EditTextPreference port = (EditTextPreference) f.findPreference("key_http_port");
		open(list, port);
		port.getEditText().setText("80");
		ok(port);
		assertEquals("Choose a port of 1024 or above", ShadowToast.getTextOfLatestToast());
		assertEquals(AppHost.httpPort, prefs().getInt("key_http_port", 0));
		// an empty port is refused too, and text that is no number is not stored
		for (String key : new String[] { "key_ftp_port", "key_http_port" }) {
			EditTextPreference p = (EditTextPreference) f.findPreference(key);
			open(list, p);
			p.getEditText().setText("");
			ok(p);
			p.setText("x");
		}
		assertEquals(AppHost.ftpPort, prefs().getInt("key_ftp_port", 0));
		assertEquals(AppHost.httpPort, prefs().getInt("key_http_port", 0));
		EditTextPreference root = (EditTextPreference) f.findPreference("key_ftp_root");
		open(list, root);
		assertEquals(AndroidUtils.getStoragePath(a), root.getEditText().getText().toString());
		root.getEditText().setText("/no/such/folder");
		ok(root);
		assertEquals("That folder does not exist", ShadowToast.getTextOfLatestToast());

		DialogPreference login = (DialogPreference) f.findPreference("key_user_name");
		open(list, login);
		assertFalse(okEnabled(login, "12345"));
		assertTrue(okEnabled(login, "123456"));
		((EditText) login.getDialog().findViewById(R.id.hotspot_edit_name)).setText("");
		assertFalse(okButton(login).isEnabled());
		((EditText) login.getDialog().findViewById(R.id.hotspot_edit_name)).setText("me");
		ok(login);
		assertEquals("me", prefs().getString("key_user_name", null));
		assertEquals("123456", prefs().getString("key_password", null));

		DialogPreference hotspot = (DialogPreference) f.findPreference("hotspot_name");
		open(list, hotspot);
		assertFalse(okEnabled(hotspot, "1234567"));
		assertTrue(okEnabled(hotspot, "12345678"));
		ok(hotspot);
		assertEquals("12345678", prefs().getString("hotspot_password", null));

		c.pause();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent changed = sent.get(sent.size() - 1);
		assertEquals("zhan.aircable.android.FTPService.PROPERTIES_CHANGED", changed.getAction());
		assertTrue(changed.getStringArrayListExtra("_FTP_PROPERTIES").containsAll(
				Arrays.asList("key_user_name", "key_password", "hotspot_name", "hotspot_password")));
	}
}
