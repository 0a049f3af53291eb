package zhan.android.aircable.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zhan.android.aircable.AppHost;
import zhan.android.aircable.MainTabs;
import zhan.android.aircable.R;
import zhan.android.common.AndroidUtils;
import zhan.android.common.service.FTPService;

/**
 * The client tab: typed and recent hosts, and the hosts found on the LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpHomeFragmentTest {

	private SharedPreferences prefs;
	private MainTabs main;

	@Before
	public void setUp() throws Exception {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		AppHost.start();
		main = AppHost.launch();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private String connect(String typed) {
		((EditText) main.findViewById(R.id.hostInput)).setText(typed);
		main.findViewById(R.id.connect).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Null means the connect press started no activity, as with unusable input.
		return intent == null ? null : intent.getDataString();
	}

	private static String row(ListView list, int position) {
		// Builds the row view with no view to reuse; each row's text is host:port, a line break
		// and then the usage line.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	@Test
	public void recentHosts() throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("client");
		AppHost.idle(200);
		// Text without a port starts nothing and shows the conn_failure toast.
		assertNull(connect("no port here"));
		assertEquals(main.getString(R.string.conn_failure), ShadowToast.getTextOfLatestToast());

		// Surrounding spaces are trimmed before the URI is made.
		assertEquals("ftp://127.0.0.1:2000", connect(" 127.0.0.1:2000 "));
		assertEquals("ftp://127.0.0.1:" + AppHost.ftpPort, connect("127.0.0.1:" + AppHost.ftpPort));
		JSONArray hosts = new JSONArray(prefs.getString("_hosts", null));
		// Only the two successful connects are stored; the failed input is not.
		assertEquals(2, hosts.length());
		// Index 0 is the host used last, with its port stored as a string and a non-empty time.
		assertEquals(String.valueOf(AppHost.ftpPort), hosts.getJSONObject(0).getString("_port"));
		assertTrue(hosts.getJSONObject(0).getString("_time").length() > 0);

		// the home menu's client screen shows them, most recent first, and a tap connects again
		HomeFragment homeTab = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
		homeTab.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.itemFtpClient, 0, 0, ""));
		FtpClientHomeSupport home = Robolectric.buildActivity(FtpClientHomeSupport.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) home.findViewById(R.id.hostList);
		assertEquals(2, list.getAdapter().getCount());
		// Rows follow the stored order, most recent first, with "Last used" on the second line.
		assertTrue(row(list, 0).startsWith("127.0.0.1:" + AppHost.ftpPort + "\nLast used "));
		assertTrue(row(list, 1).startsWith("127.0.0.1:2000\n"));
		list.performItemClick(null, 1, 1);
		assertEquals("ftp://127.0.0.1:2000", shadowOf(home).getNextStartedActivity().getDataString());
		hosts = new JSONArray(prefs.getString("_hosts", null));
		assertEquals(2, hosts.length());
		// Reconnecting to a listed host moves it to the front without adding a duplicate, so the
		// count stays 2.
		assertEquals("2000", hosts.getJSONObject(0).getString("_port"));
	}

	@Test
	public void discovery() throws Exception {
		// Seeds one recent host so the test can check that a discovered host is added beside it.
		prefs.edit().putString("_hosts", "[{\"_host\":\"127.0.0.1\",\"_port\":\"2000\",\"_time\":\"2024-01-01 10:00\"}]")
				.commit();
		ActivityController<FtpClientHomeSupport> home = Robolectric.buildActivity(FtpClientHomeSupport.class).setup();
		FtpHomeFragment tab = (FtpHomeFragment) home.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		AppHost.idle(200);
		// leaving the screen closes its LAN socket, so only the calls below reach the tab
		home.pause();
		AppHost.idle(200);

		// the server answers a client's "getHost" with its address and port
		FTPService ftp = (FTPService) AppHost.services.get(FTPService.class);
		// handle_getHost writes its reply to System.out, so output is captured and then restored
		// in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sent, true));
		try {
			// No connection is passed and the tokenizer is empty, since the reply comes from the
			// server's own address and port.
			ftp.handle_getHost(null, "getHost", new StringTokenizer(""));
		} finally {
			System.setOut(out);
		}
		assertTrue(sent.toString(), sent.toString().contains(
				"Send:receiveHost " + AndroidUtils.getLocalIpAddress() + " " + AppHost.ftpPort));

		// the tab adds the host that answered, beside the recent one
		StringTokenizer st = new StringTokenizer("receiveHost 127.0.0.1 " + AppHost.ftpPort);
		// Skips the "receiveHost" word so the handler reads the address and then the port.
		st.nextToken();
		tab.handle_receiveHost(null, "receiveHost 127.0.0.1 " + AppHost.ftpPort, st);
		AppHost.idle(100);
		// The answering host is also put into the input field, ready to connect.
		assertEquals("127.0.0.1:" + AppHost.ftpPort, tab.hostInput.getText().toString());
		HostAdapter adapter = (HostAdapter) tab.hostList.getAdapter();
		// The seeded host stays listed alongside the new one.
		assertTrue(adapter.contain("127.0.0.1", "2000"));
		assertTrue(adapter.contain("127.0.0.1", String.valueOf(AppHost.ftpPort)));
		home.stop().destroy();
	}
}
