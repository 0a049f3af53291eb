/*
 * Tests FtpServer from the outside with the Apache Commons Net FTPClient, over real sockets on a
 * free local port, with the temporary root as the served folder. setUp installs a listener that
 * records server events into calls and an authenticator that accepts only bob with password
 * secret, then waits for the start callback. The tests check reply codes and booleans, the files
 * on disk, and the order of recorded events, including the .filepart name used while an upload is
 * open.
 */
package zhan.ftp.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private FtpServer server;
	private Thread thread;
	private int port;
	private final CountDownLatch started = new CountDownLatch(1);
	/**
	 * The listener runs on server threads while the test reads the list, hence the synchronized
	 * wrapper.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("root");
		System.setProperty("zhan.ftp.base", root.getAbsolutePath());
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		server = new FtpServer(new Properties(), port);
		server.setTransmissionListener(new TransmissionListener() {
			public void onProgress(File f, int n, boolean up) {
				// Consecutive progress reports for the same file collapse into one entry, so the
				// expected sequence doesn't depend on how many chunks were sent.
				String last = calls.isEmpty() ? "" : calls.get(calls.size() - 1);
				if (!last.equals("progress " + f.getName())) {
					calls.add("progress " + f.getName());
				}
			}
			public void onFileOpened(File f, String c) { calls.add("opened " + f.getName() + " " + c); }
			public void onCommand(String c) { calls.add("command " + c); }
			public void onTransferDone(File f, String c) { calls.add("sent " + f.getName() + " " + c); }
			public void onTransferInterrupted(File f, String c) { calls.add("cut " + f.getName() + " " + c); }
			public void onServerStarted() { started.countDown(); }
			public void onStop() { }
		});
		server.setAuthenticator(new UserAuthenticator() {
			public boolean authenticate(String name, String password) {
				return name.equals("bob") && password.equals("secret");
			}
		});
		thread = new Thread(server);
		thread.start();
		assertTrue(started.await(5, TimeUnit.SECONDS));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		thread.join(5000);
	}

	private FTPClient connect(String user, String password) throws Exception {
		FTPClient c = new FTPClient();
		c.setDefaultTimeout(5000);
		c.setDataTimeout(5000);
		c.connect("127.0.0.1", port);
		// Set after connect, because the socket timeout applies to the open control socket.
		c.setSoTimeout(5000);
		// Passive mode makes the client open each data connection to the server.
		c.enterLocalPassiveMode();
		assertTrue(c.login(user, password));
		// Binary type keeps the byte counts on both sides equal to the file lengths the tests
		// compare.
		c.setFileType(FTP.BINARY_FILE_TYPE);
		return c;
	}

	private void write(String name, String text) throws Exception {
		OutputStream out = new FileOutputStream(new File(root, name));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void loginFollowsPrivilegeAndAuthenticator() throws Exception {
		connect("anonymous", "any").logout();
		connect("bob", "secret").logout();
		// 15 & ~8 is 7: clearing bit 8 refuses anonymous logins, while bob with the right password
		// still gets in.
		server.setPrivilege(15 & ~8);
		FTPClient c = new FTPClient();
		c.connect("127.0.0.1", port);
		c.setSoTimeout(5000);
		assertFalse(c.login("anonymous", "any"));
		assertFalse(c.login("bob", "wrong"));
		// After two refused logins the session is still unauthenticated, so PWD answers 530.
		assertEquals(530, c.pwd());
		assertTrue(c.login("bob", "secret"));
		c.disconnect();
	}

	@Test
	public void directoriesStayInsideRoot() throws Exception {
		FTPClient c = connect("anonymous", "any");
		assertEquals("/", c.printWorkingDirectory());
		assertTrue(c.makeDirectory("sub"));
		assertTrue(new File(root, "sub").isDirectory());
		assertTrue(c.changeWorkingDirectory("sub"));
		assertEquals("/sub", c.printWorkingDirectory());
		// Going up twice from /sub would leave the root, so the server refuses and the directory
		// stays /sub, as the next check shows.
		assertFalse(c.changeWorkingDirectory("../.."));
		assertFalse(c.changeWorkingDirectory("/missing"));
		assertEquals("/sub", c.printWorkingDirectory());
		assertTrue(c.changeToParentDirectory());
		// At the root there is no parent, so a second CDUP is refused.
		assertFalse(c.changeToParentDirectory());
		assertTrue(c.removeDirectory("sub"));
		assertFalse(new File(root, "sub").exists());
		// An unknown command gets 502.
		assertEquals(502, c.sendCommand("XYZZY"));
		c.logout();
	}

	@Test
	public void listsAndSendsFiles() throws Exception {
		write("b.txt", "hello");
		new File(root, "a").mkdir();
		FTPClient c = connect("anonymous", "any");
		FTPFile[] files = c.listFiles();
		assertEquals(2, files.length);
		// The listing comes back ordered by name, with directory a before b.txt.
		assertEquals("a", files[0].getName());
		assertTrue(files[0].isDirectory());
		assertEquals("b.txt", files[1].getName());
		assertEquals(5, files[1].getSize());
		assertArrayEquals(new String[] { "a", "b.txt" }, c.listNames());
		assertEquals("5", c.getSize("b.txt"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(c.retrieveFile("b.txt", got));
		assertEquals("hello", got.toString("UTF-8"));
		// The test relies on the NOOP reply following the finished RETR, so the "sent" event is
		// recorded before calls is checked.
		assertTrue(c.sendNoOp());
		assertTrue(calls.contains("sent b.txt RETR b.txt"));
		c.logout();
	}

	@Test
	public void storesThroughFilepartAndRenames() throws Exception {
		FTPClient c = connect("bob", "secret");
		OutputStream out = c.storeFileStream("up.txt");
		out.write("data".getBytes("UTF-8"));
		out.flush();
		File part = new File(root, "up.txt.filepart");
		// While the stream is open, data goes to up.txt.filepart; the loop polls up to 50 × 100 ms
		// = 5 s for it to appear.
		for (int i = 0; i < 50 && !part.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(part.exists());
		// The final name must not exist until the upload completes.
		assertFalse(new File(root, "up.txt").exists());
		out.close();
		assertTrue(c.completePendingCommand());
		assertTrue(c.sendNoOp());
		// After the STOR reply, the part file has been renamed to up.txt, holding the 4 bytes
		// written.
		assertFalse(part.exists());
		assertEquals(4, new File(root, "up.txt").length());
		List<String> seen = new ArrayList<String>(calls);
		// The events are cut from the part file's opening to the STOR command event; a missing
		// entry makes indexOf return -1 and subList throw.
		seen = seen.subList(seen.indexOf("opened up.txt.filepart STOR up.txt"), seen.indexOf("command STOR up.txt") + 1);
		// Progress is reported against the part file, the done event against the final name, and
		// the command event only after the transfer.
		assertEquals(Arrays.asList("opened up.txt.filepart STOR up.txt", "progress up.txt.filepart",
				"sent up.txt STOR up.txt", "command STOR up.txt"), seen);
		assertTrue(c.rename("up.txt", "moved.txt"));
		assertTrue(new File(root, "moved.txt").exists());
		assertTrue(c.deleteFile("moved.txt"));
		assertFalse(new File(root, "moved.txt").exists());
		c.logout();
	}

	@Test
	public void startsWhenTheLogFileCannotOpen() throws Exception {
		// The setUp server is stopped so a new one can take the same port with a different
		// configuration.
		server.stop();
		thread.join(5000);
		Properties conf = new Properties();
		// The log goes to a folder that doesn't exist, so opening it fails.
		conf.setProperty("log.output", new File(root, "missing/ftp.log").getPath());
		// This server has no listener, so the start latch can't be used; the loop below polls
		// isStopped for up to 5 s instead.
		server = new FtpServer(conf, port);
		thread = new Thread(server);
		thread.start();
		for (int i = 0; i < 50 && server.isStopped(); i++) {
			Thread.sleep(100);
		}
		// An anonymous login works with the default privilege, so the server came up despite the
		// failed log file.
		connect("anonymous", "any").logout();
	}

	@Test
	public void refusesWithoutPrivilegeBits() throws Exception {
		write("keep.txt", "x");
		// Bit 8 alone admits the anonymous login but no file operations.
		server.setPrivilege(8);
		FTPClient c = connect("anonymous", "any");
		assertFalse(c.deleteFile("keep.txt"));
		assertFalse(c.retrieveFile("keep.txt", new ByteArrayOutputStream()));
		assertFalse(c.storeFile("new.txt", new ByteArrayInputStream(new byte[1])));
		// The refused STOR answers 550.
		assertEquals(550, c.getReplyCode());
		assertTrue(new File(root, "keep.txt").exists());
		// A refused upload leaves no part file behind.
		assertFalse(new File(root, "new.txt.filepart").exists());
		c.logout();
	}

}
