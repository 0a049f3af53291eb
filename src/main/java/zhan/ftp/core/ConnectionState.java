/*
 * Wraps one Apache Commons FTPClient session. configure connects, logs in and switches to UTF-8,
 * passive mode and binary type, and connect feeds it the parts parsed from an ftp URL. Single
 * downloads and whole-tree copies both go through transfer, which streams in 8 KB blocks, reports
 * each block to the listener and completes the pending command after every stream. Tree copies
 * first walk the tree into a stack of per-directory listings, hand it to the listener, and then
 * create the directories and move the files in that order.
 */
package zhan.ftp.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import zhan.net.FileUtils;

/**
 * FTP客户端连接
 */
public final class ConnectionState {

	private final FTPClient client = new FTPClient();
	private String host;
	private int port;
	private String user;
	private String password;

	/**
	 * 连接并登录, 被动模式, 二进制传输
	 */
	public final void configure(String host, int port, String user, String password) throws IOException {
		this.host = host;
		// URI.getPort gives -1 when the URL names no port, so that case falls back to FTP's
		// standard port 21.
		this.port = port < 0 ? FTP.DEFAULT_PORT : port;
		this.user = user;
		this.password = password;
		// Encoding and timeouts are set before connect so that they apply to the control
		// connection; each timeout is 15 seconds.
		client.setControlEncoding("UTF-8");
		client.setConnectTimeout(15000);
		client.setDefaultTimeout(15000);
		client.setDataTimeout(Duration.ofMillis(15000));
		client.connect(host, this.port);
		// On a refused login, the reply is read before disconnecting and becomes the exception
		// message.
		if (!client.login(user, password)) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new IOException(reply);
		}
		// The OPTS reply is not checked, so a server without UTF-8 support still connects.
		client.sendCommand("OPTS UTF8 ON");
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/**
	 * ftp://[user:pass@]host:port, 默认匿名
	 */
	public final void connect(String ftpUrl) throws IOException {
		URI uri;
		try {
			uri = new URI(ftpUrl);
		} catch (URISyntaxException ex) {
			throw new IOException(ex.getMessage());
		}
		String u = "anonymous";
		String p = "anonymous";
		String info = uri.getUserInfo();
		if (info != null) {
			int i = info.indexOf(':');
			u = i < 0 ? info : info.substring(0, i);
			p = i < 0 ? "" : info.substring(i + 1);
		}
		configure(uri.getHost(), uri.getPort(), u, p);
	}

	public final String getUser() {
		return user;
	}

	public final String getPassword() {
		return password;
	}

	public final String getEncoding() {
		return client.getControlEncoding();
	}

	public final boolean isConnected() {
		return client.isConnected();
	}

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

	public final String getBaseUrl() {
		return "ftp://" + host + ":" + port;
	}

	public final void changeDirectory(String path) throws IOException {
		if (!client.changeWorkingDirectory(path))
			throw new IOException(client.getReplyString());
	}

	/**
	 * 当前目录的文件列表
	 */
	public final List<FileStatus> listFiles() throws IOException {
		return list(null);
	}

	private List<FileStatus> list(String path) throws IOException {
		List<FileStatus> files = new ArrayList<FileStatus>();
		// A null path lists the current working directory. The . and .. entries are dropped so
		// that readTree does not recurse into them.
		for (FTPFile f : client.listFiles(path)) {
			String name = f.getName();
			if (".".equals(name) || "..".equals(name))
				continue;
			files.add(status(name, f.isDirectory(), f.getSize(), f.getTimestamp()));
		}
		return files;
	}

	/**
	 * 下载当前目录的文件
	 */
	public final void download(String remoteName, OutputStream out, TaskListener listener) throws IOException {
		try {
			// retrieveFileStream returns null when the server refuses, and transfer turns that
			// into an IOException carrying the reply. The listener hears onError before the
			// exception propagates, and out is closed either way.
			transfer(client.retrieveFileStream(remoteName), out, listener);
		} catch (IOException ex) {
			listener.onError(ex);
			throw ex;
		} finally {
			out.close();
		}
	}

	/**
	 * 传输一个文件: 开始前 onStop, 每块 onBytesTransferred, 完成后 onStart, 中断时 recover
	 */
	private void transfer(InputStream in, OutputStream out, TaskListener listener) throws IOException {
		// A read or write failure is held rather than thrown, so both streams are closed and the
		// pending command is still completed before the outcome is decided.
		IOException aborted = null;
		try {
			if (in == null || out == null)
				throw new IOException(client.getReplyString());
			listener.onStop();
			byte[] buf = new byte[8 * 1024];
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					listener.onBytesTransferred(n);
				}
			} catch (IOException ex) {
				aborted = ex;
			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
		// completePendingCommand reads the final reply once the data stream is closed; a failed
		// reply becomes the error only if no stream error came first.
		if (!client.completePendingCommand() && aborted == null)
			aborted = new IOException(client.getReplyString());
		// On error, recover decides the outcome: true swallows the error and the caller carries
		// on, false rethrows it.
		if (aborted == null)
			listener.onStart();
		else if (!listener.recover(aborted))
			throw aborted;
	}

	public final boolean deleteFile(String name) throws IOException {
		return client.deleteFile(name);
	}

	public final boolean removeDirectory(String name) throws IOException {
		return client.removeDirectory(name);
	}

	public final boolean makeDirectory(String name) throws IOException {
		return client.makeDirectory(name);
	}

	public final boolean rename(String from, String to) throws IOException {
		return client.rename(from, to);
	}

	/**
	 * 下载整个目录 remoteParent/name 到 localParent
	 */
	public final void retrieveDirectory(String remoteParent, String name, String localParent,
			ExtendedTaskListener listener) throws IOException {
		transferTree(remoteParent, name, localParent, false, listener);
	}

	/**
	 * 上传整个目录 localParent/name 到 remoteParent
	 */
	public final void storeDirectory(String localParent, String name, String remoteParent,
			ExtendedTaskListener listener) throws IOException {
		transferTree(remoteParent, name, localParent, true, listener);
	}

	private void transferTree(String remoteParent, String name, String localParent, boolean upload,
			ExtendedTaskListener listener) throws IOException {
		// onStop and onStart are called once at the start for the whole tree; onAllDone and
		// onFinish are called once at the end, and only when no IOException escaped.
		listener.onStop();
		listener.onStart();
		try {
			Stack<Listing> stack = new Stack<Listing>();
			// Uploads walk the local tree and downloads walk the remote one.
			readTree(upload ? localParent : remoteParent, name, upload, stack);
			listener.process(stack);
			// Iterating a Stack runs from bottom to top, which is push order, so each parent
			// directory is created before its children.
			for (Listing ls : stack) {
				// ls.name is relative to both parents, such as docs/img, so the same name serves
				// the local and the remote side.
				File dir = new File(localParent, ls.name);
				String remoteDir = FileUtils.joinPath(remoteParent, ls.name);
				if (upload)
					client.makeDirectory(remoteDir);
				else
					dir.mkdirs();
				for (FileStatus fs : ls.entries) {
					File local = new File(dir, fs.getLink());
					String remote = FileUtils.joinPath(remoteDir, fs.getLink());
					if (upload)
						transfer(new FileInputStream(local), client.storeFileStream(remote), listener);
					else
						transfer(client.retrieveFileStream(remote), new FileOutputStream(local), listener);
					listener.onFileDone();
				}
			}
		} catch (IOException ex) {
			listener.onError(ex);
			throw ex;
		}
		listener.onAllDone();
		listener.onFinish();
	}

	/**
	 * 目录树, 每个目录一个 Listing, 父目录在前
	 */
	private void readTree(String parent, String name, boolean local, Stack<Listing> stack) throws IOException {
		Listing ls = new Listing();
		ls.name = name;
		ls.entries = new ArrayList<FileStatus>();
		stack.push(ls);
		// Directories, marked by permissions 1, recurse with the path extended by their name and
		// are left out of entries, so each Listing's size adds up only its own files.
		for (FileStatus fs : local ? listLocal(new File(parent, name)) : list(FileUtils.joinPath(parent, name))) {
			if (fs.getPermissions() == 1) {
				readTree(parent, name + "/" + fs.getLink(), local, stack);
			} else {
				ls.entries.add(fs);
				ls.size += fs.getSize();
			}
		}
	}

	private static List<FileStatus> listLocal(File dir) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a readable directory; the path is reported as the
		// error.
		if (files == null)
			throw new IOException(dir.getPath());
		List<FileStatus> list = new ArrayList<FileStatus>();
		for (File f : files)
			list.add(status(f.getName(), f.isDirectory(), f.length(), null));
		return list;
	}

	private static FileStatus status(String name, boolean dir, long size, Calendar modified) {
		FileStatus fs = new FileStatus();
		fs.setName(name);
		fs.setLink(name);
		// Permissions 1 serves only as the directory flag that readTree checks; status also sets
		// link equal to name.
		fs.setPermissions(dir ? 1 : 0);
		fs.setSize(size);
		fs.setModified(modified);
		return fs;
	}

	public final void disconnect() throws IOException {
		// Logout is attempted only on a live connection, and disconnect runs even if logout
		// throws.
		try {
			if (client.isConnected())
				client.logout();
		} finally {
			client.disconnect();
		}
	}
}
