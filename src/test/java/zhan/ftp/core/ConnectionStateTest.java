/*
 * Integration tests that run a real FtpServer on a free local port on its own thread and drive
 * ConnectionState against it. The server's folder is the temporary root, so files written there
 * show up remotely. setUp waits for the server's start callback before connecting, and tearDown
 * disconnects before stopping the server. The recorder listener logs each callback into calls, and
 * the tests compare that list as one string to fix both which callbacks happen and their order.
 */
package zhan.ftp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zhan.ftp.server.FtpServer;
import zhan.ftp.server.TransmissionListener;
import zhan.net.FileUtils;

public class ConnectionStateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private FtpServer server;
	private Thread thread;
	private ConnectionState conn = new ConnectionState();
	private final List<String> calls = new ArrayList<String>();

	/** Records listener calls; consecutive onBytesTransferred count as one. */
	private final ExtendedTaskListener recorder = new ExtendedTaskListener() {
		private void add(String c) {
			// Consecutive onBytesTransferred calls collapse into one entry, so a 20000-byte
			// transfer logs one entry however many chunks it takes, and the expected strings don't
			// depend on the chunk size.
			if (!(c.equals("onBytesTransferred") && calls.size() > 0 && calls.get(calls.size() - 1).equals(c)))
				calls.add(c);
		}
		public void onError(Exception ex) { add("onError"); }
		public boolean onBytesTransferred(int n) { add("onBytesTransferred"); return false; }
		public boolean recover(Exception ex) { add("recover"); return true; }
		public void onStart() { add("onStart"); }
		public void onStop() { add("onStop"); }
		public boolean onFileDone() { add("onFileDone"); return false; }
		public boolean onAllDone() { add("onAllDone"); return false; }
		// Logs the stack depth and the size field of the bottom listing, giving "process 2 20000"
		// in folderDownAndUp; an empty stack would make get(0) throw.
		public boolean process(Stack<Listing> s) { add("process " + s.size() + " " + s.get(0).size); return false; }
		public void onFinish() { add("onFinish"); }
	};

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("root");
		// Set before the server is built; the tests then read and write files under root through
		// the server.
		System.setProperty("zhan.ftp.base", root.getAbsolutePath());
		// Binding port 0 lets the OS pick a free port; the probe is closed so the server can bind
		// that same port.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		final CountDownLatch started = new CountDownLatch(1);
		server = new FtpServer(new Properties(), port);
		// All four bits (15); FtpServerTest shows that bit 8 alone admits anonymous logins, which
		// connect relies on here.
		server.setPrivilege(1 | 2 | 4 | 8);
		server.setTransmissionListener(new TransmissionListener() {
			public void onProgress(File f, int n, boolean up) { }
			public void onFileOpened(File f, String c) { }
			public void onCommand(String c) { }
			public void onTransferDone(File f, String c) { }
			public void onTransferInterrupted(File f, String c) { }
			public void onServerStarted() { started.countDown(); }
			public void onStop() { }
		});
		thread = new Thread(server);
		thread.start();
		// A server that hasn't reported onServerStarted within 5 s fails setUp, so connect never
		// races an unbound socket.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// The URL carries no user; listsAndDownloadsWithListenerOrder expects the connection to
		// log in as anonymous.
		conn.connect("ftp://127.0.0.1:" + port);
	}

	@After
	public void tearDown() throws Exception {
		conn.disconnect();
		server.stop();
		// The join is bounded, so a server thread that doesn't end can't hang the run.
		thread.join(5000);
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	@Test(timeout = 20000)
	public void listsAndDownloadsWithListenerOrder() throws Exception {
		Files.write(new File(root, "a.bin").toPath(), bytes(20000));
		new File(root, "d").mkdir();
		assertTrue(conn.isConnected());
		assertEquals("anonymous", conn.getUser());
		conn.changeDirectory("/");
		List<FileStatus> files = conn.listFiles();
		assertEquals(2, files.size());
		for (FileStatus fs : files) {
			if (fs.getLink().equals("a.bin")) {
				// A plain file reports permissions 0 and a directory reports 1, as the else branch
				// checks for d.
				assertEquals(0, fs.getPermissions());
				assertEquals(20000, fs.getSize());
			} else {
				assertEquals("d", fs.getLink());
				assertEquals(1, fs.getPermissions());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		conn.download("a.bin", out, recorder);
		assertArrayEquals(bytes(20000), out.toByteArray());
		// A single download reports only these three callbacks, in this order, and no onFileDone
		// or onFinish.
		assertEquals("[onStop, onBytesTransferred, onStart]", calls.toString());
	}

	@Test(timeout = 20000)
	public void downloadOfMissingFileReportsError() throws Exception {
		try {
			conn.download("none", new ByteArrayOutputStream(), recorder);
			fail();
		} catch (IOException expected) {
		}
		// A missing remote file throws IOException after reporting only onError, with no onStart
		// or onStop.
		assertEquals("[onError]", calls.toString());
		// the connection stays usable
		assertTrue(conn.makeDirectory("after"));
	}

	@Test(timeout = 20000)
	public void folderDownAndUp() throws Exception {
		File tree = new File(root, "tree");
		new File(tree, "sub").mkdirs();
		Files.write(new File(tree, "x.bin").toPath(), bytes(20000));
		Files.write(new File(tree, "sub/y.txt").toPath(), bytes(3));
		File local = tmp.newFolder("local");
		// Copies the remote folder tree, found in "/", into local, creating local/tree with its
		// sub folder.
		conn.retrieveDirectory("/", "tree", local.getPath(), recorder);
		assertArrayEquals(bytes(20000), Files.readAllBytes(new File(local, "tree/x.bin").toPath()));
		assertArrayEquals(bytes(3), Files.readAllBytes(new File(local, "tree/sub/y.txt").toPath()));
		String file = "onStop, onBytesTransferred, onStart, onFileDone";
		// A stack of two listings is processed once, then each of the two files gets the
		// four-callback sequence, then onAllDone and onFinish.
		assertEquals("[onStop, onStart, process 2 20000, " + file + ", " + file + ", onAllDone, onFinish]", calls.toString());

		calls.clear();
		// The upload targets /up, so the directory must exist before storeDirectory puts tree
		// under it.
		assertTrue(conn.makeDirectory("/up"));
		conn.storeDirectory(local.getPath(), "tree", "/up", recorder);
		assertArrayEquals(bytes(20000), Files.readAllBytes(new File(root, "up/tree/x.bin").toPath()));
		assertArrayEquals(bytes(3), Files.readAllBytes(new File(root, "up/tree/sub/y.txt").toPath()));
		assertEquals("[onStop, onStart, process 2 20000, " + file + ", " + file + ", onAllDone, onFinish]", calls.toString());
	}

	@Test(timeout = 20000)
	public void makeRenameDeleteRemove() throws Exception {
		Files.write(new File(root, "f.txt").toPath(), bytes(1));
		assertTrue(conn.makeDirectory("m"));
		assertTrue(new File(root, "m").isDirectory());
		assertTrue(conn.rename("f.txt", "g.txt"));
		assertTrue(new File(root, "g.txt").isFile());
		assertTrue(conn.deleteFile("g.txt"));
		assertFalse(new File(root, "g.txt").exists());
		// A second delete of the same file returns false rather than throwing.
		assertFalse(conn.deleteFile("g.txt"));
		assertTrue(conn.removeDirectory("m"));
		assertFalse(new File(root, "m").exists());
	}

	@Test
	public void fileUtilsRules() {
		assertEquals("/a", FileUtils.resolvePath("/a/b", ".."));
		// ".." from a one-level path stops at the root.
		assertEquals("/", FileUtils.resolvePath("/a", ".."));
		assertEquals("/", FileUtils.joinPath("/", ".."));
		assertEquals("/x", FileUtils.joinPath("/", "x"));
		assertEquals("/a/x", FileUtils.joinPath("/a", "x"));
		assertEquals("1023 B", FileUtils.formatSize(1023));
		assertEquals("1.00 KB", FileUtils.formatSize(1024));
		// 1048575 bytes is just under 1024 KB but still prints as "1.00 MB".
		assertEquals("1.00 MB", FileUtils.formatSize(1024 * 1024 - 1));
		// Spaces and non-ASCII characters in the path become percent-escaped UTF-8 bytes, while
		// the scheme, host and port stay as given.
		assertEquals("ftp://h:1/a%20b/%E6%96%87", FileUtils.convertEncoding("ftp://h:1/a b/\u6587", "UTF-8"));
	}
}
