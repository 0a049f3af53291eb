/*
 * Serves one FTP control connection. run reads lines ending in CRLF or LF in the session encoding,
 * splits each into an upper-cased verb and its argument, and passes them to execute; any
 * FtpException it throws becomes the reply. Paths are resolved against a virtual current directory
 * and mapped under the root taken from the zhan.ftp.base system property. PASV or EPSV stores a
 * DataConnection that the next LIST, NLST, RETR or STOR takes and clears, and RNFR stores the file
 * that the next RNTO renames. The privilege and opt bits, encoding, authenticator and listener are
 * set by the creator before run.
 */
package zhan.ftp.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 一个客户端的控制连接
 */
public final class FtpSession implements Runnable {

	private Socket clientSocket;

	private InputStream in;

	private OutputStream out;

	/** 权限 */
	private int privilege;

	/** 扩展 */
	private int opt;

	/** 编码 */
	private String encoding;

	private UserAuthenticator authenticator;

	private TransmissionListener listener;

	/** 根目录 */
	private File root;

	/** 当前目录, 相对根目录 */
	private String dir = "/";

	private String user;

	private boolean loggedIn;

	private TransferMode mode = TransferMode.ASCII;

	/** PASV之后的数据连接 */
	private DataConnection data;

	/** RNFR的文件 */
	private File renameFrom;

	public FtpSession(Socket sock) {
		this.clientSocket = sock;
		// The zhan.ftp.base property must be set before a session is built; if it is missing, new
		// File throws NullPointerException here.
		this.root = new File(System.getProperty("zhan.ftp.base"));
	}

	@Override
	public final void run() {
		// The input is buffered because readLine pulls one byte at a time.
		try {
			in = new BufferedInputStream(clientSocket.getInputStream());
			out = clientSocket.getOutputStream();
			Log.log(6, "connected " + clientSocket.getInetAddress());
			reply(220, "Service ready.");
			boolean quit = false;
			String line;
			// The loop ends on QUIT or when the client closes the stream. An IOException from any
			// reply ends the session, and the socket is closed in every case.
			while (!quit && (line = readLine()) != null) {
				Log.log(7, line);
				int pos = line.indexOf(' ');
				// Only the verb is upper-cased, with a fixed locale: retr Foo.txt becomes RETR
				// with argument Foo.txt, so the file name keeps its case.
				String cmd = (pos == -1 ? line : line.substring(0, pos)).toUpperCase(Locale.US);
				String arg = pos == -1 ? "" : line.substring(pos + 1);
				try {
					quit = execute(cmd, arg, line);
				} catch (FtpException e) {
					reply(e.getCode(), e.getText());
				}
				// The listener sees each raw line once execute has returned or its FtpException
				// has been answered.
				if (listener != null) {
					listener.onCommand(line);
				}
			}
		} catch (IOException e) {
			Log.log(3, e.toString());
		} finally {
			try {
				clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行命令, QUIT时返回true
	 */
	private boolean execute(String cmd, String arg, String line) throws IOException, FtpException {
		// Before login only these seven verbs are allowed, and matches needs the whole verb to
		// match; anything else is answered with 530.
		if (!loggedIn && !cmd.matches("USER|PASS|QUIT|SYST|FEAT|OPTS|NOOP")) {
			throw new FtpException(530, "Please login with USER and PASS.");
		}
		File f;
		switch (cmd) {
		case "USER":
			user = arg;
			// A new USER logs the session out until a PASS succeeds.
			loggedIn = false;
			reply(331, "Password required for " + arg + ".");
			break;
		case "PASS":
			if (user == null) {
				throw new FtpException(503, "Login with USER first.");
			}
			// 匿名登录要有权限8, 其他用户由authenticator验证
			loggedIn = ("anonymous".equalsIgnoreCase(user) && (privilege & 8) == 8)
					|| (authenticator != null && authenticator.authenticate(user, arg));
			if (!loggedIn) {
				throw new FtpException(530, "Login incorrect.");
			}
			reply(230, "User " + user + " logged in.");
			break;
		case "SYST":
			reply(215, "UNIX Type: L8");
			break;
		case "FEAT":
			send("211-Features:");
			send(" SIZE");
			send(" MDTM");
			send(" EPSV");
			// Opt bit 1 controls UTF8 support both here and in OPTS.
			if ((opt & 1) == 1) {
				send(" UTF8");
			}
			reply(211, "End");
			break;
		case "OPTS":
			if ((opt & 1) != 1 || !"UTF8 ON".equalsIgnoreCase(arg)) {
				throw new FtpException(501, "Option not supported.");
			}
			encoding = "UTF-8";
			reply(200, "UTF8 mode on.");
			break;
		case "NOOP":
			reply(200, "NOOP ok.");
			break;
		case "QUIT":
			reply(221, "Goodbye.");
			return true;
		case "PWD":
			reply(257, "\"" + dir + "\" is current directory.");
			break;
		case "CDUP":
			// CDUP falls through to CWD with .. as its argument.
			arg = "..";
		case "CWD":
			String path = resolve(arg);
			// The target must exist as a directory under root; resolve has already refused any
			// climb above root.
			if (!new File(root, path).isDirectory()) {
				throw new FtpException(550, arg + ": No such directory.");
			}
			dir = path;
			reply(250, "Directory changed to " + dir);
			break;
		case "TYPE":
			TransferMode m = arg.length() == 0 ? null : TransferMode.forCode(Character.toUpperCase(arg.charAt(0)));
			if (m == null) {
				throw new FtpException(504, "Type not supported.");
			}
			mode = m;
			reply(200, "Type set to " + m.getName() + ".");
			break;
		case "PASV":
		case "EPSV":
			// 找一个空闲端口
			ServerSocket probe = new ServerSocket(0);
			// The port comes from a socket bound to any free port, which is closed before the port
			// is handed to DataConnection.
			int port = probe.getLocalPort();
			probe.close();
			data = new DataConnection(this, clientSocket.getLocalAddress(), port);
			if (cmd.equals("EPSV")) {
				reply(229, "Entering Extended Passive Mode (|||" + port + "|)");
			} else {
				// The PASV reply packs address and port into six numbers. Port 50000 is sent as
				// 195,80, since 195*256+80 = 50000.
				reply(227, "Entering Passive Mode ("
						+ clientSocket.getLocalAddress().getHostAddress().replace('.', ',')
						+ "," + (port >> 8) + "," + (port & 0xff) + ")");
			}
			break;
		case "LIST":
			// An argument starting with -, such as -la, is taken as ls options, and the current
			// directory is listed instead.
			f = toFile(arg.startsWith("-") ? "" : arg);
			DataConnection list = takeData();
			list.setFile(f);
			// LIST announces ASCII mode whatever TYPE was set.
			reply(150, "Opening " + TransferMode.ASCII.getName() + " mode data connection.");
			list.sendList();
			reply(226, "Transfer complete.");
			break;
		case "NLST":
			f = toFile(arg.startsWith("-") ? "" : arg);
			takeData().sendNameList(f);
			reply(226, "Transfer complete.");
			break;
		case "RETR":
			// Privilege bits: 4 allows RETR, 2 allows STOR, 1 allows DELE and RMD, and 8 allows
			// anonymous login.
			checkPrivilege(4);
			f = toFile(arg);
			if (!f.isFile()) {
				throw new FtpException(550, arg + ": No such file.");
			}
			transfer(f, f, line, false);
			break;
		case "STOR":
			checkPrivilege(2);
			f = toFile(arg);
			// An upload is written to name.filepart and renamed only after a full receive, so a
			// broken upload never takes the target name.
			transfer(new File(f.getPath() + ".filepart"), f, line, true);
			break;
		case "DELE":
		case "RMD":
			checkPrivilege(1);
			f = toFile(arg);
			// RMD needs a directory and DELE needs a plain file; File.delete also fails on a
			// non-empty directory.
			if (!(cmd.equals("RMD") ? f.isDirectory() : f.isFile()) || !f.delete()) {
				throw new FtpException(550, arg + ": Delete failed.");
			}
			reply(250, "Deleted.");
			break;
		case "MKD":
			if (!toFile(arg).mkdir()) {
				throw new FtpException(550, arg + ": Create failed.");
			}
			reply(257, "\"" + resolve(arg) + "\" created.");
			break;
		case "RNFR":
			f = toFile(arg);
			if (!f.exists()) {
				throw new FtpException(550, arg + ": No such file.");
			}
			renameFrom = f;
			reply(350, "Ready for RNTO.");
			break;
		case "RNTO":
			if (renameFrom == null) {
				throw new FtpException(503, "RNFR required first.");
			}
			// renameFrom is cleared before the attempt, so a failed RNTO needs a fresh RNFR.
			f = renameFrom;
			renameFrom = null;
			if (!f.renameTo(toFile(arg))) {
				throw new FtpException(550, arg + ": Rename failed.");
			}
			reply(250, "Rename successful.");
			break;
		case "SIZE":
			f = toFile(arg);
			if (!f.isFile()) {
				throw new FtpException(550, arg + ": No such file.");
			}
			// The reported size depends on the current TYPE through TransferMode.
			reply(213, String.valueOf(mode.getSize(f)));
			break;
		case "MDTM":
			f = toFile(arg);
			if (!f.exists()) {
				throw new FtpException(550, arg + ": No such file.");
			}
			reply(213, TimestampFormat.format(f.lastModified()));
			break;
		default:
			throw new FtpException(502, "Command not implemented.");
		}
		return false;
	}

	/**
	 * 传输文件, 上传先写到file再改名为done
	 */
	private void transfer(File file, File done, String line, boolean upload) throws IOException, FtpException {
		// The data connection is taken before the listener is told and the 150 reply is sent, so a
		// missing PASV gets a 425 first.
		DataConnection conn = takeData();
		conn.setFile(file);
		if (listener != null) {
			listener.onFileOpened(file, line);
		}
		reply(150, "Opening " + mode.getName() + " mode data connection for " + done.getName());
		try {
			if (upload) {
				conn.receiveFile();
			} else {
				conn.sendFile();
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onTransferInterrupted(file, line);
			}
			// Any I/O failure on the data side becomes a 426 after the listener is told; a partial
			// upload is left behind as its .filepart file.
			throw new FtpException(426, "Connection closed; transfer aborted.");
		}
		if (upload && !file.renameTo(done)) {
			throw new FtpException(550, done.getName() + ": Rename failed.");
		}
		if (listener != null) {
			listener.onTransferDone(done, line);
		}
		reply(226, "Transfer complete.");
	}

	private DataConnection takeData() throws FtpException {
		// Each PASV serves one transfer, because the field is cleared as the connection is handed
		// out.
		DataConnection conn = data;
		if (conn == null) {
			throw new FtpException(425, "Use PASV first.");
		}
		data = null;
		return conn;
	}

	private void checkPrivilege(int bit) throws FtpException {
		if ((privilege & bit) != bit) {
			throw new FtpException(550, "Permission denied.");
		}
	}

	/**
	 * 规范化路径, 不能离开根目录
	 */
	private String resolve(String path) throws FtpException {
		LinkedList<String> parts = new LinkedList<String>();
		// Absolute paths start from root and others from dir; empty and . parts are dropped, and
		// .. removes one part. From /a/b, ../c gives /a/c, while .. at / is answered with 550.
		for (String part : (path.startsWith("/") ? path : dir + "/" + path).split("/")) {
			if (part.equals("..")) {
				if (parts.isEmpty()) {
					throw new FtpException(550, "Permission denied.");
				}
				parts.removeLast();
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append('/').append(part);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private File toFile(String path) throws FtpException {
		return new File(root, resolve(path));
	}

	private Charset charset() {
		// Until OPTS UTF8 or setEncoding sets an encoding, the platform default charset is used
		// for reading and writing.
		return encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
	}

	/**
	 * 按当前编码读一行, 连接关闭返回null
	 */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Bytes are collected before decoding so that multi-byte characters survive, and a CR is
		// dropped wherever it appears in the line.
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		// A last line without LF is still returned; only end of stream with nothing read gives
		// null.
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), charset());
	}

	private void send(String line) throws IOException {
		out.write((line + "\r\n").getBytes(charset()));
		out.flush();
	}

	/**
	 * 回复客户端
	 * @param code
	 * @param text
	 * @throws IOException
	 */
	public final void reply(int code, String text) throws IOException {
		send(code + " " + text);
	}

	public final Socket getClientSocket() {
		return this.clientSocket;
	}

	public final int getPrivilege() {
		return this.privilege;
	}

	public final void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	public final String getEncoding() {
		return this.encoding;
	}

	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public final void setOpt(int opt) {
		this.opt = opt;
	}

	public final void setAuthentication(UserAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public final TransmissionListener getTransmissionListener() {
		return this.listener;
	}

	public final void setTransmissionListener(TransmissionListener listener) {
		this.listener = listener;
	}

}
