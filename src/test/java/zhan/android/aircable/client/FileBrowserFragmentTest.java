/*
 * Robolectric tests that drive the local file browser, both as the "local" tab of MainTabs and as
 * the FileListSupport screen, on a temporary folder built in setUp. setUp also stores that folder
 * as "_last_local_path", and the first listing each test reads is that folder's contents. The
 * helpers select a tab, read the adapter's file names, click rows by name, pick context menu items
 * from the dialog a long press shows, type into the latest dialog, and log in to the app's FTP
 * server. Each helper that acts on the UI calls AppHost.idle before the next assertion reads the
 * list.
 */
package zhan.android.aircable.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zhan.android.aircable.AppHost;
import zhan.android.aircable.MainTabs;
import zhan.android.aircable.R;

/**
 * The local tab and FileListSupport as a user runs them, on a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest {

	/**
	 * Root of the tree every test browses, made fresh in setUp for each test.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		// The tree holds b/inner/x.txt, an empty folder A, c.txt with the five bytes of "hello",
		// an empty a.txt and .hidden; the tests expect the listing "..", "A", "b", "a.txt",
		// "c.txt", so folders come first and .hidden is not shown.
		dir = Files.createTempDirectory("fm").toFile();
		new File(dir, "b/inner").mkdirs();
		new File(dir, "b/inner/x.txt").createNewFile();
		new File(dir, "A").mkdir();
		Files.write(new File(dir, "c.txt").toPath(), "hello".getBytes());
		new File(dir, "a.txt").createNewFile();
		new File(dir, ".hidden").createNewFile();
		AppHost.start();
		// Written with commit so the preference is stored before any activity of the test reads it
		// to choose its first folder.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("_last_local_path", dir.getPath()).commit();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Selects the tab of MainTabs, as a tap on it does, and returns its fragment. */
	public static Fragment tab(MainTabs activity, String tag) throws Exception {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Waits so the fragment of the newly selected tab exists before it is looked up by the
		// same tag.
		AppHost.idle(300);
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static FileBrowserFragment localTab(MainTabs activity) throws Exception {
		// The cast holds because the "local" tab's fragment is a FileBrowserFragment.
		return (FileBrowserFragment) tab(activity, "local");
	}

	private static List<String> names(FileBrowserFragment f) {
		List<String> names = new ArrayList<String>();
		// Names come back in adapter order, each item being a File, so assertions check sorting as
		// well as content.
		for (int i = 0; i < f.getListAdapter().getCount(); i++)
			names.add(((File) f.getListAdapter().getItem(i)).getName());
		return names;
	}

	private static void click(FileBrowserFragment f, String name) throws Exception {
		ListView lv = f.getListView();
		// The position comes from the current adapter order, so the row is found by name even
		// after the folder changes.
		lv.performItemClick(null, names(f).indexOf(name), 0);
		AppHost.idle(300);
	}

	/** Long-presses the row and picks the context menu item, as the menu dialog does. */
	public static void contextItem(ListView lv, int position, int id) throws Exception {
		// A list that has not been laid out has no child views, so getChildAt would return null;
		// the 2000-pixel height fits every row of these small folders, so child index equals
		// adapter position.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(position)));
		// The context menu appears as an AlertDialog whose list adapter holds the MenuItems, so
		// items are matched by id rather than by place.
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == id) {
				shadowOf(menu).clickOnItem(i);
				AppHost.idle(300);
				return;
			}
		}
		// Reached only when the menu holds no item with that id, which fails the test.
		throw new AssertionError("no menu item " + id);
	}

	private static void contextItem(FileBrowserFragment f, String name, int id) throws Exception {
		contextItem(f.getListView(), names(f).indexOf(name), id);
	}

	/** An anonymous FTP client logged in to the app's server, in passive mode. */
	public static FTPClient ftp() throws Exception {
		FTPClient client = new FTPClient();
		// Five-second timeouts make a stalled server fail the test instead of hanging it.
		client.setConnectTimeout(5000);
		client.setDefaultTimeout(5000);
		client.connect("127.0.0.1", AppHost.ftpPort);
		// Anonymous login with "a@b" as the password; the assertion fails the test if the server
		// refuses it.
		assertTrue(client.login("anonymous", "a@b"));
		// Passive mode makes the client open the data connections itself to the server's loopback
		// address.
		client.enterLocalPassiveMode();
		return client;
	}

	private static void type(String text) throws Exception {
		AppHost.idle(300);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
	}

	@Test
	public void browseIntoFolderAndBack() throws Exception {
		// setup takes the activity through create, start and resume before any tab is touched.
		ActivityController<MainTabs> home = Robolectric.buildActivity(MainTabs.class).setup();
		((TabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
		AppHost.idle(300);
		// The home menu's file manager item starts FileListSupport; its intent is kept and used
		// later to build that activity.
		shadowOf(home.get()).clickMenuItem(R.id.itemFileManager);
		Intent fileManager = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(FileListSupport.class.getName(), fileManager.getComponent().getClassName());

		FileBrowserFragment f = localTab(home.get());
		assertEquals(Arrays.asList("..", "A", "b", "a.txt", "c.txt"), names(f));
		click(f, "b");
		// Clicking folder b lists its one subfolder under "..".
		assertEquals(Arrays.asList("..", "inner"), names(f));
		click(f, "..");
		// Canonical paths are compared because going up can leave a path such as dir/b/.. that
		// names the same folder in another form.
		assertEquals(new File(dir.getPath()).getCanonicalPath(), new File(f.getCurrentPath()).getCanonicalPath());
		assertEquals(Arrays.asList("..", "A", "b", "a.txt", "c.txt"), names(f));
		// The open-folder context item enters b just as a click does.
		contextItem(f, "b", R.id.menu_item_open_dir);
		assertEquals(Arrays.asList("..", "inner"), names(f));
		// Destroying the tabs leaves b as the last folder, which the file manager shows next.
		home.pause().stop().destroy();

		// the home menu's file manager opens where the user left off
		ActivityController<FileListSupport> manager = Robolectric.buildActivity(FileListSupport.class, fileManager).setup();
		AppHost.idle(300);
		// FileListSupport puts its FileBrowserFragment at android.R.id.content.
		f = (FileBrowserFragment) manager.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(Arrays.asList("..", "inner"), names(f));
		click(f, "inner");
		assertEquals(Arrays.asList("..", "x.txt"), names(f));
		// a rotation keeps the folder shown
		FileListSupport support = manager.recreate().get();
		AppHost.idle(300);
		f = (FileBrowserFragment) support.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(Arrays.asList("..", "x.txt"), names(f));
		click(f, "x.txt");
		// Clicking a file starts a chooser whose wrapped intent carries the file's URI, checked
		// here by its last segment.
		Intent chooser = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("x.txt", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getLastPathSegment());
	}

	@Test
	public void menuActionsChangeTheFolder() throws Exception {
		FileBrowserFragment f = localTab(AppHost.launch());

		contextItem(f, "c.txt", R.id.action_rename_file);
		// Renaming c.txt to d.txt keeps its content, checked through the bytes read back below.
		type("d.txt");
		assertEquals(Arrays.asList("..", "A", "b", "a.txt", "d.txt"), names(f));
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "d.txt").toPath())));
		contextItem(f, "d.txt", R.id.action_rename_file);
		// Renaming d.txt onto the existing a.txt leaves both files as they were: a.txt stays at
		// zero bytes and d.txt is still listed.
		type("a.txt");
		assertEquals(0, new File(dir, "a.txt").length());
		assertEquals(Arrays.asList("..", "A", "b", "a.txt", "d.txt"), names(f));

		contextItem(f, "b", R.id.menu_item_delete);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
		assertFalse(new File(dir, "b").exists());
		assertEquals(Arrays.asList("..", "A", "a.txt", "d.txt"), names(f));

		shadowOf(f.getActivity()).clickMenuItem(R.id.action_new_directory);
		// A name of only spaces makes no folder, so the listing is unchanged.
		type("  ");
		assertEquals(Arrays.asList("..", "A", "a.txt", "d.txt"), names(f));
		shadowOf(f.getActivity()).clickMenuItem(R.id.action_new_directory);
		type("New");
		assertTrue(new File(dir, "New").isDirectory());
		// New sorts among the folders, after A and before the files.
		assertEquals(Arrays.asList("..", "A", "New", "a.txt", "d.txt"), names(f));

		// a file made elsewhere shows up through the loader's FileObserver
		new File(dir, "e.txt").createNewFile();
		// Polls up to 50 times, idling 100 each time, until the change is seen.
		for (int i = 0; i < 50 && !names(f).contains("e.txt"); i++)
			AppHost.idle(100);
		assertEquals(Arrays.asList("..", "A", "New", "a.txt", "d.txt", "e.txt"), names(f));
		new File(dir, "f.txt").createNewFile();
		// The refresh item rereads the folder, so f.txt shows without polling.
		shadowOf(f.getActivity()).clickMenuItem(R.id.action_refresh_current);
		AppHost.idle(500);
		assertTrue(names(f).contains("f.txt"));
		// the loader keeps watching after a change
		for (String name : new String[] { "g.txt", "h.txt" }) {
			new File(dir, name).createNewFile();
			for (int i = 0; i < 50 && !names(f).contains(name); i++)
				AppHost.idle(100);
			assertTrue(name, names(f).contains(name));
		}
	}

	@Test
	public void openCopyShareProperties() throws Exception {
		FileBrowserFragment f = localTab(AppHost.launch());
		String path = new File(dir, "c.txt").getPath();

		contextItem(f, "c.txt", R.id.menu_item_enter);
		Intent chooser = shadowOf(f.getActivity()).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent's type is text/plain for c.txt and its data path is the file's own path.
		assertEquals("text/plain", view.getType());
		assertEquals(path, view.getData().getPath());

		contextItem(f, "c.txt", R.id.action_copy);
		ClipboardManager cm = (ClipboardManager) f.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy item puts the file's full path on the clipboard as text.
		assertEquals(path, cm.getPrimaryClip().getItemAt(0).getText().toString());

		contextItem(f, "c.txt", R.id.action_share_menu);
		Intent send = shadowOf(f.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Sharing wraps an ACTION_SEND intent whose stream URI points to the file.
		assertEquals(path, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		contextItem(f, "c.txt", R.id.menu_item_property);
		String msg = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The properties message names the file and shows 5, the byte length of "hello".
		assertTrue(msg, msg.contains("c.txt") && msg.contains("5"));
	}

	@Test
	public void setAsFtpHome() throws Exception {
		FileBrowserFragment f = localTab(AppHost.launch());
		// Setting b as the FTP home shows the ftp_option_updated toast.
		contextItem(f, "b", R.id.action_set_ftp_home);
		assertEquals(f.getString(R.string.ftp_option_updated), ShadowToast.getTextOfLatestToast());
		FTPClient client = ftp();
		try {
			// The server's root listing is then b's contents, which is the single folder inner.
			assertEquals(Arrays.asList("inner"), Arrays.asList(client.listNames()));
		} finally {
			// Disconnects even when the assertion fails, so the connection does not outlive the
			// test.
			client.disconnect();
		}
	}
}
