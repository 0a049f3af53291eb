package zhan.android.aircable.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import zhan.android.aircable.AppHost;
import zhan.android.aircable.MainTabs;
import zhan.android.aircable.R;
import zhan.android.aircable.client.FileBrowserFragmentTest;
import zhan.android.aircable.client.FileListSupport;
import zhan.android.aircable.cp.TransportHistContract;
import zhan.android.common.AndroidUtils;
import zhan.android.common.service.TransferService;

/**
 * The history tab and its provider as a user runs them: rows come from finished transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportHistoryFragmentTest {

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("hist").toFile();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_ftp_root", dir.getPath()).commit();
		AppHost.start();
		// the database helper is one per process, so rows of an earlier test are still there
		RuntimeEnvironment.getApplication().getContentResolver().delete(TransportHistContract.tranHistsUri, null, null);
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private static TransportHistoryFragment historyTab(MainTabs activity) throws Exception {
		return (TransportHistoryFragment) FileBrowserFragmentTest.tab(activity, "hist");
	}

	private static List<String> titles(TransportHistoryFragment f) {
		ListView lv = f.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.localAddress)).getText().toString());
		return titles;
	}

	private static void contextItem(TransportHistoryFragment f, int position, int id) throws Exception {
		FileBrowserFragmentTest.contextItem(f.getListView(), position, id);
	}

	/** Answers the confirm dialog, ticking its checkbox first when asked. */
	private static void confirm(boolean check) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (check)
			((CheckBox) dialog.findViewById(R.id.id_checkbox_item)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
	}

	private static Uri insert(File file, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("path", file.getPath());
		values.put("type", type);
		values.put("hist_date", date);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(TransportHistContract.tranHistsUri, values);
	}

	@Test
	public void transfersFillTheList() throws Exception {
		// a download through TransferService, from the test's own server; before MainTabs, whose
		// receiver opens the finished file from a context Robolectric gives as no activity. It
		// replaces a longer d.txt; the first answer breaks off, and the retry's range is ignored.
		File d = new File(AndroidUtils.getAppDataDir(RuntimeEnvironment.getApplication(), null), "d.txt");
		Files.write(d.toPath(), "older text".getBytes());
		final ServerSocket http = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				for (int i = 0; i < 2; i++) {
					try (Socket s = http.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
						while (request.readLine().length() > 0)
							;
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\n" + (i == 0 ? "dd" : "ddd")).getBytes());
						s.setSoLinger(i == 0, 0);
					} catch (Exception e) {
						return;
					}
				}
			}
		}.start();
		try {
			((TransferService) AppHost.services.get(TransferService.class))
					.downloadToDefaultDir("http://127.0.0.1:" + http.getLocalPort() + "/d.txt", null);
			for (int i = 0; i < 50 && d.length() != 3; i++)
				AppHost.idle(100);
			AppHost.idle(300);
		} finally {
			http.close();
		}
		assertEquals("ddd", new String(Files.readAllBytes(d.toPath())));
		TransportHistoryFragment f = historyTab(AppHost.launch());
		FTPClient client = FileBrowserFragmentTest.ftp();
		try {
			client.setFileType(FTP.BINARY_FILE_TYPE);
			assertTrue(client.storeFile("one.txt", new ByteArrayInputStream("1".getBytes())));
			Thread.sleep(50);
			assertTrue(client.storeFile("two.txt", new ByteArrayInputStream("22".getBytes())));
			Thread.sleep(50);
			assertTrue(client.retrieveFile("one.txt", new ByteArrayOutputStream()));
		} finally {
			client.disconnect();
		}
		for (int i = 0; i < 50 && f.getListView().getAdapter().getCount() < 4; i++)
			AppHost.idle(100);
		assertEquals(Arrays.asList("↑one.txt", "↓two.txt", "↓one.txt", "↓d.txt"), titles(f));
	}

	@Test
	public void providerFillsARowFromThePath() throws Exception {
		File picture = new File(dir, "p.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = insert(picture, 1, 1000);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TransportHistContract.tranHistsUri,
				TransportHistoryFragment.historyColumns, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("p.png", c.getString(c.getColumnIndex("title")));
		assertEquals(dir.getPath(), c.getString(c.getColumnIndex("path")));
		assertEquals(picture.length(), c.getLong(c.getColumnIndex("size")));
		assertEquals(picture.lastModified(), c.getLong(c.getColumnIndex("modified")));
		assertEquals(1, c.getInt(c.getColumnIndex("type")));
		assertEquals(1000, c.getLong(c.getColumnIndex("hist_date")));
		assertNotNull(c.getBlob(c.getColumnIndex("image")));
		assertEquals(Long.parseLong(uri.getLastPathSegment()), c.getLong(c.getColumnIndex("_id")));
		c.close();
	}

	@Test
	public void contextMenuAndClearAll() throws Exception {
		File a = new File(dir, "a.txt"), b = new File(dir, "b.txt"), c = new File(dir, "c.txt");
		for (File file : new File[] { a, b, c })
			file.createNewFile();
		insert(a, 1, 1000);
		insert(b, 0, 2000);
		insert(c, 1, 3000);
		TransportHistoryFragment f = historyTab(AppHost.launch());
		assertEquals(Arrays.asList("↓c.txt", "↑b.txt", "↓a.txt"), titles(f));

		f.getListView().performItemClick(null, 1, 0);
		Intent view = shadowOf(f.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(b.getPath(), view.getData().getPath());

		contextItem(f, 0, R.id.menuOpenDir);
		Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(FileListSupport.class.getName(), open.getComponent().getClassName());
		assertEquals(dir.getPath(), open.getStringExtra("_path"));
		FileListSupport folder = Robolectric.buildActivity(FileListSupport.class, open).setup().get();
		AppHost.idle(300);
		ListAdapter files = ((ListFragment) folder.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListAdapter();
		assertEquals(new File(dir, "a.txt"), files.getItem(1));
		assertEquals(4, files.getCount());

		contextItem(f, 0, R.id.menuOpenFile);
		assertEquals(c.getPath(), ((Intent) shadowOf(f.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());
		contextItem(f, 0, R.id.menuShareFile);
		Intent send = shadowOf(f.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(c.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		contextItem(f, 0, R.id.menuCopyPath);
		ClipboardManager cm = (ClipboardManager) f.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(c.getPath(), cm.getPrimaryClip().getItemAt(0).getText().toString());
		contextItem(f, 0, R.id.menuProperties);
		String msg = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(msg, msg.contains("c.txt") && msg.contains(dir.getPath()));
		confirm(false);

		contextItem(f, 0, R.id.menuRemove);
		confirm(false);
		assertEquals(Arrays.asList("↑b.txt", "↓a.txt"), titles(f));
		assertTrue(c.exists());
		contextItem(f, 0, R.id.menuRemove);
		confirm(true);
		assertEquals(Arrays.asList("↓a.txt"), titles(f));
		assertFalse(b.exists());

		insert(c, 1, 4000);
		AppHost.idle(300);
		shadowOf(f.getActivity()).clickMenuItem(R.id.menu_history_clear);
		AppHost.idle(300);
		confirm(true);
		assertEquals(0, f.getListView().getAdapter().getCount());
		assertFalse(a.exists());
		assertFalse(c.exists());
	}
}
