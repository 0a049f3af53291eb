package zhan.android.aircable.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zhan.android.aircable.AppHost;
import zhan.android.aircable.MainTabs;
import zhan.android.aircable.R;
import zhan.android.aircable.cp.TransportHistContract;

/**
 * The FTP client run as a user runs it, against the app's own FTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpClientTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * server is the FTP root the app serves; local is the folder the local pane opens and
	 * downloads land in.
	 */
	private File server, local;
	private SharedPreferences prefs;
	/**
	 * Held so tearDown can destroy the pager; a test that destroys it itself sets this to null so
	 * tearDown does not destroy it twice.
	 */
	private ActivityController<FtpClientPagerSupport> controller;

	@Before
	public void setUp() throws Exception {
		server = tmp.newFolder("server");
		local = tmp.newFolder("local");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("key_ftp_root", server.getAbsolutePath())
				.putString("_last_path", local.getAbsolutePath()).commit();
		// Server side: a.txt holding "hello", and docs with inner.txt and an empty empty.txt;
		// local side: up.txt and the tree mine/m.txt, mine/sub/s.txt.
		write(new File(server, "a.txt"), "hello");
		new File(server, "docs").mkdir();
		write(new File(server, "docs/inner.txt"), "inner");
		write(new File(server, "docs/empty.txt"), "");
		write(new File(local, "up.txt"), "up");
		new File(local, "mine/sub").mkdirs();
		write(new File(local, "mine/m.txt"), "m");
		write(new File(local, "mine/sub/s.txt"), "s");
		AppHost.start();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		AppHost.idle(300);
		AppHost.stop();
	}

	private static void write(File f, String text) throws Exception {
		// Writes UTF-8 so read() gets back exactly the same string.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Types host:port on the client tab, connects, and waits for the remote listing. */
	private FtpClientPagerSupport connect() throws Exception {
		MainTabs main = AppHost.launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("client");
		AppHost.idle(200);
		((EditText) main.findViewById(R.id.hostInput)).setText("127.0.0.1:" + AppHost.ftpPort);
		main.findViewById(R.id.connect).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("ftp://127.0.0.1:" + AppHost.ftpPort, intent.getDataString());
		controller = Robolectric.buildActivity(FtpClientPagerSupport.class, intent).setup();
		FtpClientPagerSupport client = controller.get();
		// At the root the listing has no ".." entry and puts the folder docs before the file
		// a.txt.
		waitList(remote(client), "docs a.txt");
		return client;
	}

	private static FtpFileListFragment remote(FtpClientPagerSupport client) {
		return (FtpFileListFragment) fragment(client, FtpFileListFragment.class);
	}

	private static FileBrowserFragment localPane(FtpClientPagerSupport client) {
		return (FileBrowserFragment) fragment(client, FileBrowserFragment.class);
	}

	private static Fragment fragment(FtpClientPagerSupport client, Class<?> c) {
		// Returns the first fragment of the given class that the pager's manager holds, or null if
		// there is none.
		for (Fragment f : client.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return f;
		return null;
	}

	private static String names(FtpFileListFragment f) {
		StringBuilder sb = new StringBuilder();
		// Joins the entries' link names with single spaces and trims the end, giving strings such
		// as ".. empty.txt inner.txt".
		for (int i = 0; i < f.adapter.getCount(); i++)
			sb.append(f.adapter.getEntry(i).getLink()).append(' ');
		return sb.toString().trim();
	}

	private static void waitList(FtpFileListFragment f, String expected) throws Exception {
		// Polls up to 50 times, idling 100 each time; the final assertEquals then reports whatever
		// listing is left.
		for (int i = 0; i < 50 && !expected.equals(names(f)); i++)
			AppHost.idle(100);
		assertEquals(expected, names(f));
	}

	private static void waitFile(File f, String content) throws Exception {
		// The loop keeps waiting while the file exists but its content differs, so a partly
		// written file is not taken as done.
		for (int i = 0; i < 50 && !(f.exists() && content.equals(read(f))); i++)
			AppHost.idle(100);
		assertTrue(f + " arrived", f.exists());
		assertEquals(content, read(f));
	}

	private static int position(FtpFileListFragment f, String name) {
		for (int i = 0; i < f.adapter.getCount(); i++)
			if (name.equals(f.adapter.getEntry(i).getLink()))
				return i;
		// Fails the test when no entry has that name.
		throw new AssertionError(name);
	}

	private static void tap(ListView list, int position) {
		// The row id passed is the position, matching what the item helper below puts in its menu
		// info.
		list.performItemClick(null, position, position);
	}

	private static int localPosition(FileBrowserFragment pane, String name) {
		ListView list = pane.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((File) list.getAdapter().getItem(i)).getName()))
				return i;
		throw new AssertionError(name);
	}

	private static FileBrowserFragment showLocal(FtpClientPagerSupport client) throws Exception {
		((ViewPager) client.findViewById(R.id.pager)).setCurrentItem(1);
		AppHost.idle(300);
		return localPane(client);
	}

	/** A context menu item as the list's long press hands it on. */
	private static MenuItem item(int id, final int position) {
		// The fragments' context handlers read the row from getMenuInfo, so this item returns an
		// AdapterContextMenuInfo for the given position with no target view.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private static AlertDialog dialog() throws Exception {
		// Idles first so a dialog posted by the last action has been shown; assertNotNull fails if
		// none was.
		AppHost.idle(100);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		return d;
	}

	private static void ok(AlertDialog d) throws Exception {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
	}

	private int histRows() {
		// Counts every row of the transfer history provider; tests compare counts before and after
		// transfers.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(TransportHistContract.tranHistsUri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Commands the app's FTP server has reported as done. */
	private static int commands(String name) {
		int n = 0;
		// Counts COMMAND_COMPLETED broadcasts whose text starts with the name, so commands("QUIT")
		// counts finished QUIT commands; the match is by prefix.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("zhan.aircable.android.FTPService.COMMAND_COMPLETED".equals(i.getAction())
					&& i.getStringExtra(Intent.EXTRA_TEXT).startsWith(name))
				n++;
		return n;
	}

	@Test
	public void connectBrowseAndLeave() throws Exception {
		FtpClientPagerSupport client = connect();
		FtpFileListFragment remote = remote(client);
		TextView info = (TextView) client.findViewById(R.id.info);
		String base = "ftp://127.0.0.1:" + AppHost.ftpPort;
		// At the root the info line shows the base URL with a trailing slash.
		assertEquals(base + "/", info.getText().toString());

		tap(remote.getListView(), position(remote, "docs"));
		waitList(remote, ".. empty.txt inner.txt");
		// Entering a folder sets the current path to /docs, and the listing gains "..".
		assertEquals("/docs", remote.getCurrentPath());
		assertEquals(base + "/docs", info.getText().toString());

		// Position 0 in a subfolder is "..", which goes back to the root.
		tap(remote.getListView(), 0);
		waitList(remote, "docs a.txt");
		assertEquals(base + "/", info.getText().toString());

		tap(remote.getListView(), position(remote, "docs"));
		waitList(remote, ".. empty.txt inner.txt");
		write(new File(server, "docs/new.txt"), "x");
		// new.txt was written after the listing was read, so only the refresh item brings it in.
		remote.onOptionsItemSelected(new ActionMenuItem(client, 0, R.id.mi_refresh, 0, 0, ""));
		waitList(remote, ".. empty.txt inner.txt new.txt");

		((ViewPager) client.findViewById(R.id.pager)).setCurrentItem(1);
		AppHost.idle(100);
		// On the local page the info line shows the local folder instead of the server URL.
		assertEquals("Local: " + local.getAbsolutePath(), info.getText().toString());

		// leaving disconnects and remembers the remote path for this server
		controller.pause().stop().destroy();
		controller = null;
		AppHost.idle(300);
		assertFalse(remote.ftpConnection.isConnected());
		// Destroying the pager closes the connection with exactly one QUIT.
		assertEquals(1, commands("QUIT"));
		// The last remote path is stored under the base URL as the preference key, so each server
		// keeps its own path.
		assertEquals("/docs", prefs.getString(base, null));
		controller = Robolectric.buildActivity(FtpClientPagerSupport.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(base))).setup();
		// A new pager for the same URL opens in /docs with new.txt listed.
		waitList(remote(controller.get()), ".. empty.txt inner.txt new.txt");
	}

	@Test
	public void remoteMenu() throws Exception {
		FtpClientPagerSupport client = connect();
		FtpFileListFragment remote = remote(client);

		remote.onContextItemSelected(item(R.id.mi_properties, position(remote, "a.txt")));
		AlertDialog d = dialog();
		// The properties message starts with the name and the size of "hello" in bytes.
		assertTrue(shadowOf(d).getMessage().toString().startsWith("Name: a.txt\nSize: 5 B\nModified: "));
		d.dismiss();

		// open in another app: refused with a message while none takes the file, then a chooser
		remote.onContextItemSelected(item(R.id.mi_open_as, position(remote, "a.txt")));
		assertEquals(client.getString(R.string.no_program_open_this_file), ShadowToast.getTextOfLatestToast());
		// The fake viewer accepts VIEW of ftp URIs typed text/plain, so the second try finds an
		// app and starts a chooser.
		IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
		viewer.addCategory(Intent.CATEGORY_BROWSABLE);
		viewer.addDataScheme("ftp");
		viewer.addDataType("text/plain");
		ComponentName app = new ComponentName("viewer", "viewer.View");
		shadowOf(client.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(client.getPackageManager()).addIntentFilterForActivity(app, viewer);
		remote.onContextItemSelected(item(R.id.mi_open_as, position(remote, "a.txt")));
		Intent chooser = shadowOf(client).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", open.getType());
		assertTrue(open.getDataString().startsWith("ftp://127.0.0.1:" + AppHost.ftpPort + "/"));
		// The wrapped intent opens the file straight from the server by its ftp URL.
		assertTrue(open.getDataString().endsWith("/a.txt"));

		remote.onOptionsItemSelected(new ActionMenuItem(client, 0, R.id.mi_create_folder, 0, 0, ""));
		d = dialog();
		((EditText) shadowOf(d).getView()).setText("made");
		ok(d);
		// The new folder is sorted among the folders, between docs and a.txt.
		waitList(remote, "docs made a.txt");
		assertTrue(new File(server, "made").isDirectory());

		remote.onContextItemSelected(item(R.id.mi_rename, position(remote, "made")));
		d = dialog();
		((EditText) shadowOf(d).getView()).setText("renamed");
		ok(d);
		waitList(remote, "docs renamed a.txt");

		remote.onContextItemSelected(item(R.id.mi_delete, position(remote, "renamed")));
		// Deleting asks for confirmation; the positive button removes the folder on the server.
		ok(dialog());
		waitList(remote, "docs a.txt");
		assertFalse(new File(server, "renamed").exists());

		remote.onContextItemSelected(item(R.id.mi_delete, position(remote, "a.txt")));
		ok(dialog());
		// Deleting the file leaves only docs.
		waitList(remote, "docs");
		assertFalse(new File(server, "a.txt").exists());
	}

	@Test
	public void fileDownAndUp() throws Exception {
		// a folder whose name has a percent sign, which no transfer is to decode
		local = tmp.newFolder("50% off");
		write(new File(local, "up.txt"), "up");
		// Both reminders are off, so a tap transfers at once with no dialog.
		prefs.edit().putBoolean("key_download_reminder", false).putBoolean("key_upload_reminder", false)
				.putString("_last_path", local.getAbsolutePath()).commit();
		FtpClientPagerSupport client = connect();
		FtpFileListFragment remote = remote(client);
		int rows = histRows();

		tap(remote.getListView(), position(remote, "a.txt"));
		// Tapping a remote file downloads it into the local folder.
		waitFile(new File(local, "a.txt"), "hello");

		((ViewPager) client.findViewById(R.id.pager)).setCurrentItem(1);
		AppHost.idle(300);
		FileBrowserFragment pane = localPane(client);
		ListView list = pane.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("up.txt".equals(((File) list.getAdapter().getItem(i)).getName()))
				tap(list, i);
		waitFile(new File(server, "up.txt"), "up");
		// At least two history rows are added: one download and one upload.
		assertTrue(histRows() >= rows + 2);
		String done = "";
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("zhan.android.transfer.DONE_ACTION".equals(i.getAction()))
				done += i.getStringExtra(Intent.EXTRA_TEXT) + "\n";
		// Done broadcasts carry the local paths in transfer order, the "50% off" folder name
		// included as is.
		assertEquals(new File(local, "a.txt") + "\n" + new File(local, "up.txt") + "\n", done);
	}

	@Test
	public void folderDownAndUp() throws Exception {
		FtpClientPagerSupport client = connect();
		FtpFileListFragment remote = remote(client);
		int rows = histRows();
		// Baseline counts, since connect() and earlier work already add history rows and
		// broadcasts.
		int quits = commands("QUIT");

		// The explore item on a remote folder downloads the whole folder into local/docs,
		// including the empty file.
		remote.onContextItemSelected(item(R.id.mi_explore_dir, position(remote, "docs")));
		waitFile(new File(local, "docs/inner.txt"), "inner");
		assertEquals(0, new File(local, "docs/empty.txt").length());
		NotificationManager nm = (NotificationManager) client.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's id is the hash code of a down arrow followed by the folder name.
		assertNotNull(shadowOf(nm).getNotification("\u2193docs".hashCode()));
		AppHost.idle(300);
		// The folder download ends with one more QUIT, so it uses a connection of its own.
		assertEquals(quits + 1, commands("QUIT"));

		FileBrowserFragment pane = showLocal(client);
		// Uploading a local folder copies its whole tree, subfolders included.
		pane.onContextItemSelected(item(R.id.btn_upload, localPosition(pane, "mine")));
		waitFile(new File(server, "mine/sub/s.txt"), "s");
		assertEquals("m", read(new File(server, "mine/m.txt")));
		// The upload notification's id uses an up arrow in front of the folder name.
		assertNotNull(shadowOf(nm).getNotification("\u2191mine".hashCode()));
		AppHost.idle(300);
		assertEquals(quits + 2, commands("QUIT"));
		// Four history rows are added, the same number as the four files moved.
		assertEquals(rows + 4, histRows());
	}

	@Test
	public void uriWithUserAndFolder() throws Exception {
		// Logs in as "me" with password "pw" instead of anonymously, with the download reminder
		// off.
		prefs.edit().putBoolean("key_anonymous", false).putString("key_user_name", "me")
				.putString("key_password", "pw").putBoolean("key_download_reminder", false).commit();
		AppHost.launch();
		// User, password and path in the URI log in and open /docs directly.
		controller = Robolectric.buildActivity(FtpClientPagerSupport.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("ftp://me:pw@127.0.0.1:" + AppHost.ftpPort + "/docs"))).setup();
		FtpFileListFragment remote = remote(controller.get());
		waitList(remote, ".. empty.txt inner.txt");
		tap(remote.getListView(), position(remote, "inner.txt"));
		waitFile(new File(local, "inner.txt"), "inner");
	}

	@Test
	public void remindersAndExistingNames() throws Exception {
		// A local a.txt with other content makes the download ask before overwriting.
		write(new File(local, "a.txt"), "mine");
		FtpClientPagerSupport client = connect();
		FtpFileListFragment remote = remote(client);

		// a remote file: the reminder, whose box turns it off, then the question before a local
		// file of that name is overwritten
		tap(remote.getListView(), position(remote, "a.txt"));
		AlertDialog d = dialog();
		assertEquals(client.getString(R.string.download), shadowOf(d).getTitle().toString());
		((CheckBox) shadowOf(d).getView().findViewById(R.id.id_checkbox_item)).setChecked(true);
		ok(d);
		assertFalse(prefs.getBoolean("key_download_reminder", true));
		AlertDialog exists = dialog();
		assertEquals(client.getString(R.string.file_exist), shadowOf(exists).getMessage().toString());
		// The negative button declines the overwrite.
		exists.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tap(remote.getListView(), position(remote, "a.txt"));
		d = dialog();
		// The second tap skips the reminder, now off, and shows a new overwrite question rather
		// than the old dialog.
		assertTrue(d != exists);
		assertEquals(client.getString(R.string.file_exist), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(300);
		// Both refusals leave the local file unchanged.
		assertEquals("mine", read(new File(local, "a.txt")));

		// a local file of a name the server has: the reminder, then the question, then the upload
		FileBrowserFragment pane = showLocal(client);
		tap(pane.getListView(), localPosition(pane, "a.txt"));
		d = dialog();
		assertEquals(client.getString(R.string.upload), shadowOf(d).getTitle().toString());
		((CheckBox) shadowOf(d).getView().findViewById(R.id.id_checkbox_item)).setChecked(true);
		// The same box stores key_upload_reminder as false.
		ok(d);
		assertFalse(prefs.getBoolean("key_upload_reminder", true));
		d = dialog();
		assertEquals(client.getString(R.string.remote_file_exists), shadowOf(d).getMessage().toString());
		// Confirming overwrites the server's a.txt with the local content.
		ok(d);
		waitFile(new File(server, "a.txt"), "mine");
	}
}
