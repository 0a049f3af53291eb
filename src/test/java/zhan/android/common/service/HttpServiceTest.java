package zhan.android.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import zhan.android.aircable.AppHost;
import zhan.android.aircable.MainTabs;
import zhan.android.aircable.R;
import zhan.android.aircable.fragment.SettingSupport;
import zhan.android.common.AndroidUtils;
import zhan.net.FileUtils;

/**
 * The HTTP server that MainTabs starts: the JSON listing, downloads, thumbnails, the webapp fetched
 * from the update server and served, and the settings that move or stop it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	/**
	 * Set by launch and read by the preference edits and by webappVersion, so it is only valid
	 * after launch has run.
	 */
	private Application app;
	private File root;
	private MainTabs activity;
	/**
	 * Stays null unless a test starts the update server; tearDown checks for null so it only stops
	 * a server that exists.
	 */
	private HttpServer updateServer;

	/** Starts the host with a few files in the storage root, and MainTabs, which starts the servers. */
	private void launch() throws Exception {
		app = AppHost.start();
		root = new File(AndroidUtils.getStoragePath(app));
		// The folder and files give the listing one of each case: a folder (type 1), a hidden
		// entry and plain files (type 0).
		new File(root, "sub").mkdirs();
		new File(root, ".hidden").createNewFile();
		// The name has spaces and a non-ASCII letter, so listings and downloads test UTF-8
		// percent-decoding; "hello world" is 11 bytes, the size the asserts expect.
		FileUtils.writeFile("hello world", new File(root, "sub/a b \u00e4.txt").getPath());
		FileUtils.writeFile("bin", new File(root, "x.bin").getPath());
		Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(root, "p.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// the app's own package, as aapt built it, is an APK with an icon
		FileUtils.copyStream(new FileInputStream("target/resources.ap_"), new FileOutputStream(new File(root, "app.apk")));
		activity = AppHost.launch();
	}

	@After
	public void tearDown() {
		// Stops the host even when a test failed part way, so the next test can bind its ports
		// again.
		AppHost.stop();
		if (updateServer != null)
			updateServer.stop(0);
	}

	/**
	 * Holds the open connection alongside the status and body, so tests can read headers such as
	 * Content-Type and Content-Range after the body is read.
	 */
	static final class Reply {
		int code;
		HttpURLConnection connection;
		byte[] body;

		String text() throws Exception {
			return new String(body, "UTF-8");
		}
	}

	static Reply get(int port, String path, String range) throws Exception {
		Reply r = new Reply();
		r.connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		r.connection.setConnectTimeout(5000);
		r.connection.setReadTimeout(5000);
		if (range != null)
			r.connection.setRequestProperty("Range", range);
		// getResponseCode sends the request; connection failures throw here, and refused relies on
		// that.
		r.code = r.connection.getResponseCode();
		// Codes of 400 and above put their body on the error stream, which HttpURLConnection may
		// return as null, hence the null check below.
		InputStream in = r.code < 400 ? r.connection.getInputStream() : r.connection.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null)
			FileUtils.copyStream(in, b);
		r.body = b.toByteArray();
		return r;
	}

	static Reply get(String path) throws Exception {
		return get(AppHost.httpPort, path, null);
	}

	/**
	 * Flattens the JSON "result" array into "type:name:size " terms, e.g. "0:x.bin:3 " for the
	 * 3-byte binary, so a test can check a listing with one contains or equals.
	 */
	static String names(Reply r) throws Exception {
		JSONArray result = new JSONObject(r.text()).getJSONArray("result");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < result.length(); i++) {
			JSONObject f = result.getJSONObject(i);
			names.append(f.getInt("type")).append(':').append(f.getString("name")).append(':')
					.append(f.getLong("size")).append(' ');
		}
		return names.toString();
	}

	/**
	 * Any exception counts as refused, including a read timeout, so a server that hangs also
	 * passes as stopped.
	 */
	static boolean refused(int port) {
		try {
			get(port, "/file.jo", null);
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	@Test
	public void listsTheRootAndFoldersAsJson() throws Exception {
		launch();
		Reply r = get("/file.jo");
		assertEquals(200, r.code);
		String names = names(r);
		assertTrue(names, names.contains("1:sub:") && names.contains("0:x.bin:3 ") && names.contains("0:p.png:"));
		assertFalse(names, names.contains(".hidden"));
		// "/" and no parent must give the same listing, compared as flattened text.
		assertEquals(names, names(get("/file.jo?parent=/")));
		assertEquals("0:a b \u00e4.txt:11 ", names(get("/file.jo?parent=%2Fsub")));

		// hidden files are listed only while "display hidden" is on, read on each request
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_display_hidden", true).commit();
		assertTrue(names(get("/file.jo")).contains("0:.hidden:0 "));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_display_hidden", false).commit();
		assertFalse(names(get("/file.jo")).contains(".hidden"));
	}

	@Test
	public void downloadsAFileWithItsTypeAndRange() throws Exception {
		launch();
		// the name percent-encoded in UTF-8, the charset the service decodes
		String query = "/file.jo?parent=/sub&name=a%20b%20%C3%A4.txt";
		Reply r = get(query);
		assertEquals(200, r.code);
		assertEquals("hello world", r.text());
		assertEquals("text/plain", r.connection.getContentType());
		assertTrue(r.connection.getHeaderField("Content-Disposition").startsWith("inline;"));

		// "bytes=6-" on the 11-byte file asks for bytes 6 to 10, which is "world", with
		// Content-Range "bytes 6-10/11".
		r = get(AppHost.httpPort, query, "bytes=6-");
		assertEquals(206, r.code);
		assertEquals("world", r.text());
		assertEquals("bytes 6-10/11", r.connection.getHeaderField("Content-Range"));

		r = get("/file.jo?parent=/&name=x.bin");
		assertEquals("bin", r.text());
		assertEquals("application/octet-stream", r.connection.getContentType());
		// A text file is served inline, while the binary comes as an attachment named by its file
		// name.
		assertEquals("attachment; filename=\"x.bin\"", r.connection.getHeaderField("Content-Disposition"));
	}

	@Test
	public void refusesPathsThatLeaveTheRoot() throws Exception {
		launch();
		File outside = new File(root.getParentFile(), "secret.txt");
		FileUtils.writeFile("secret", outside.getPath());
		// Each path tries a different way out: a bare "..", ".." in the name, climbing out and
		// back through the root's own name, and ".." in the thumbnail path.
		for (String path : new String[] { "/file.jo?parent=/..", "/file.jo?parent=/sub&name=../../secret.txt",
				"/file.jo?parent=/../" + root.getName() + "/../&name=secret.txt", "/thumb.jo?path=/../secret.txt" }) {
			Reply r = get(path);
			// A 500 whose body never contains "secret" shows the file outside the root was neither
			// served nor named.
			assertEquals(path, 500, r.code);
			assertFalse(path, r.text().contains("secret"));
		}
	}

	@Test
	public void thumbnailsForPicturesApksAndOtherFiles() throws Exception {
		launch();
		// The launcher icon is the expected size for the APK thumbnail, and ic_file is the
		// expected image, pixel for pixel, for files that are neither pictures nor APKs.
		Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
		Bitmap file = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_file);
		FileOutputStream out = new FileOutputStream(new File(root, "q.png"));
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// each twice: a bitmap the service does not own must not be recycled by the first request
		for (int i = 0; i < 2; i++) {
			assertSize(60, 60, get("/thumb.jo?path=/p.png"));
			assertSize(60, 60, get("/thumb.jo?path=/q.png")); // already 60 by 60: scaling returns it as is
			assertSize(icon.getWidth(), icon.getHeight(), get("/thumb.jo?path=/app.apk"));
			Reply r = get("/thumb.jo?path=/x.bin");
			assertSize(file.getWidth(), file.getHeight(), r);
			assertTrue(BitmapFactory.decodeByteArray(r.body, 0, r.body.length).sameAs(file));
		}
	}

	/**
	 * Checks status, PNG type and decoded dimensions, so a thumbnail must be a real PNG of the
	 * expected size.
	 */
	private static void assertSize(int width, int height, Reply r) {
		assertEquals(200, r.code);
		assertEquals("image/png", r.connection.getContentType());
		Bitmap b = BitmapFactory.decodeByteArray(r.body, 0, r.body.length);
		assertEquals(width, b.getWidth());
		assertEquals(height, b.getHeight());
	}

	@Test
	public void fetchesTheWebappFromTheUpdateServerAndServesIt() throws Exception {
		// the update server's stand-in files, zipped as its script does
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		for (String name : new String[] { "index.html", "faq.htm" }) {
			z.putNextEntry(new ZipEntry(name));
			FileUtils.copyStream(new FileInputStream("stubs/update-server/webapp/" + name), z);
		}
		z.close();
		final byte[] archive = zip.toByteArray();
		startUpdateServer(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Only the webapp archive path gets a 200; anything else gets 404.
				boolean webapp = ex.getRequestURI().getPath().equals("/zhan.android.aircable/webapp.zip");
				// Length -1 tells HttpServer there is no body, so the 404 is sent empty.
				ex.sendResponseHeaders(webapp ? 200 : 404, webapp ? archive.length : -1);
				if (webapp)
					ex.getResponseBody().write(archive);
				ex.close();
			}
		});
		launch();
		// Polls up to 100 times 100 ms, about 10 seconds, for the fetch to record webappVersion.
		for (int i = 0; i < 100 && webappVersion() == 0; i++)
			AppHost.idle(100);
		assertEquals(1, webappVersion());

		Reply r = get("/");
		assertEquals(200, r.code);
		assertEquals("text/html", r.connection.getContentType());
		// The served index must be the fetched page, which links to the JSON listing.
		assertTrue(r.text().contains("/file.jo?parent="));
		File faq = new File(AndroidUtils.getAppDataDir(app, "webapp"), "faq.htm");
		assertArrayEquals(FileUtils.readFile(new File("stubs/update-server/webapp/faq.htm")).getBytes("UTF-8"),
				get("/faq.htm").body);

		// once fetched, it is fetched again only when three days have passed since the last check
		faq.delete();
		// Recording the last check as now makes a fresh service skip the fetch.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("_kuwp", System.currentTimeMillis()).commit();
		// Creating and destroying the service alone re-runs its startup check, without MainTabs.
		Robolectric.buildService(HttpService.class).create().destroy();
		// Gives a fetch time to happen; the file is still missing afterwards only if none was
		// started.
		Thread.sleep(500);
		assertFalse(faq.exists());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("_kuwp", System.currentTimeMillis() - 259200000L - 1000).commit();
		// The service is kept created until the file reappears, up to 100 times 50 ms, because
		// destroying it first could cut the fetch short.
		ServiceController<HttpService> later = Robolectric.buildService(HttpService.class).create();
		for (int i = 0; i < 100 && !faq.exists(); i++)
			Thread.sleep(50);
		later.destroy();
		assertTrue(faq.exists());
	}

	private int webappVersion() {
		return PreferenceManager.getDefaultSharedPreferences(app).getInt("webappVersion", 0);
	}

	/** Port 80 on 127.0.0.1, where updates.example leads in tests; another test may hold it briefly. */
	private void startUpdateServer(HttpHandler handler) throws Exception {
		// Binding is retried every 500 ms; the 61st failure, after about 30 seconds, is rethrown
		// and fails the test.
		for (int i = 0; updateServer == null; i++) {
			try {
				updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (BindException e) {
				if (i == 60)
					throw e;
				Thread.sleep(500);
			}
		}
		updateServer.createContext("/", handler);
		updateServer.start();
	}

	@Test
	public void settingsMoveOrStopTheServer() throws Exception {
		launch();
		File other = new File(root, "sub");
		// A free port is used so the move can be seen: the old port must refuse and the new one
		// must answer.
		int port = AppHost.freePort();
		ActivityController<SettingSupport> settings = Robolectric.buildActivity(SettingSupport.class).setup();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_http_port", port)
				.putString("key_ftp_root", other.getPath()).commit();
		// The test relies on the settings screen closing, then idling, to apply the new port and
		// root.
		settings.pause().stop().destroy();
		AppHost.idle(300);
		assertTrue(refused(AppHost.httpPort));
		// The root is now "sub", so "/" lists only the 11-byte text file.
		assertEquals("0:a b \u00e4.txt:11 ", names(get(port, "/file.jo", null)));

		// "HTTP enabled" off stops it, and the home tab says so when it shows again
		settings = Robolectric.buildActivity(SettingSupport.class).setup();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_http_enable", false).commit();
		settings.pause().stop().destroy();
		// Pausing and resuming MainTabs makes the home tab refresh the label that the next assert
		// checks.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		AppHost.idle(500);
		assertTrue(refused(port));
		assertEquals(app.getString(R.string.http_service_not_enabled),
				((TextView) activity.findViewById(R.id.field_http)).getText().toString());

		// on again, then the service's CLOSE action stops it
		settings = Robolectric.buildActivity(SettingSupport.class).setup();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_http_enable", true).commit();
		settings.pause().stop().destroy();
		AppHost.idle(300);
		assertEquals(200, get(port, "/file.jo", null).code);
		// The broadcast must stop the server while "HTTP enabled" is still on, so the settings
		// path cannot be what stops it.
		app.sendBroadcast(new Intent("zhan.aircable.android.Service.CLOSE"));
		AppHost.idle(300);
		assertTrue(refused(port));
	}
}
