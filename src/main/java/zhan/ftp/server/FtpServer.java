/*
 * Accepts FTP control connections and runs each one as an FtpSession on its own thread. The
 * privilege, encoding, authenticator, option and listener held here are copied into each session
 * that run accepts, and the privilege, encoding, authenticator and option setters also push new
 * values to sessions already in the list. The constructor only configures the static Log. run
 * binds the port and loops on accept until an exception; stop closes every client socket and the
 * listening socket, which makes the blocked accept throw and ends run.
 */
package zhan.ftp.server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务引导
 */
public final class FtpServer implements Runnable {

	/** 默认权限 */
	private int privilege = 15;

	/** 连接客户端 */
	private List<FtpSession> sessions = new CopyOnWriteArrayList<FtpSession>();

	/** 用户检查 */
	private UserAuthenticator authenticator;

	/** 监听端口 */
	private int port;

	/**
	 * setTransmissionListener does not pass this to existing sessions; only sessions accepted
	 * after the call receive it.
	 */
	private TransmissionListener listener;

	private ServerSocket serverSocket;

	/** 扩展 */
	private int opt;

	/** 编码 */
	private String encoding;

	/**
	 * 构造函数
	 * @param prop
	 * @param port
	 */
	public FtpServer(Properties prop, int port) {
		configureLogging(prop);

		this.port = port;
	}

	/**
	 * 日志配置
	 * @param conf
	 */
	private static void configureLogging(Properties conf) {
		// The priority name is matched exactly against Log.LEVEL_NAMES; "INFO" gives index 6, so
		// levels 0 to 6 are logged, while an unknown name leaves -1 and silences every level.
		String priority = conf.getProperty("log.priority");
		if (priority == null) {
			priority = "INFO";
		}
		String[] names = Log.LEVEL_NAMES;
		int level = -1;
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(priority)) {
				level = i;
				break;
			}
		}
		Log.setLevel(level);

		String logFile = conf.getProperty("log.output");
		OutputStream out;
		// Any other value is a file path opened in append mode; if it can't be opened, logging
		// falls back to stderr.
		if ((logFile == null) || (logFile.equals("stderr"))) {
			out = System.err;
		} else {
			try {
				out = new FileOutputStream(logFile, true);
			} catch (IOException ex) {
				ex.printStackTrace();
				out = System.err;
			}
		}

		try {
			// Autoflush writer in GBK; if the runtime lacks that charset, the platform default is
			// used.
			Log.setWriter(new PrintWriter(
					new OutputStreamWriter(out, "GBK"), true));
		} catch (UnsupportedEncodingException ex) {
			Log.setWriter(new PrintWriter(new OutputStreamWriter(out), true));
		}
	}

	public final void stop() {
		for (FtpSession sess : this.sessions) {
			try {
				sess.getClientSocket().close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		try {
			// Nulling the field makes isStopped report true and keeps a second stop from closing
			// it again.
			if ((this.serverSocket != null) && (!this.serverSocket.isClosed())) {
				this.serverSocket.close();
				this.serverSocket = null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 设置权限
	 * @param i
	 */
	public final void setPrivilege(int i) {
		this.privilege = i;
		for (FtpSession sess : sessions) {
			sess.setPrivilege(i);
		}
	}

	/**
	 * 设置编码方式
	 * @param encoding
	 */
	public final void setEncoding(String encoding) {
		this.encoding = encoding;
		for (FtpSession sess : sessions) {
			sess.setEncoding(encoding);
		}
	}

	/**
	 * 设置用户验证
	 * @param authos
	 */
	public final void setAuthenticator(UserAuthenticator authos) {
		this.authenticator = authos;
		for (FtpSession sess : sessions) {
			sess.setAuthentication(authos);
		}
	}

	/**
	 * 设置监听器
	 * @param listener
	 */
	public final void setTransmissionListener(TransmissionListener listener) {
		this.listener = listener;
	}
	
	public final int getPort() {
		return this.port;
	}

	/**
	 * 扩展
	 * @param opt
	 */
	public final void setOpt(int opt) {
		this.opt = opt;
		System.out.println("ftp option:" + opt);
		for (FtpSession sess : sessions) {
			sess.setOpt(opt);
		}
	}

	public final int getPrivilege() {
		return this.privilege;
	}

	public final int getOpt() {
		return this.opt;
	}

	/**
	 * 是否停止
	 * @return
	 */
	public final boolean isStopped() {
		return this.serverSocket != null ? this.serverSocket.isClosed() : true;
	}

	@Override
	public final void run() {
		try {
			serverSocket = new ServerSocket(this.port);
			// 服务启动
			if (this.listener != null) {
				this.listener.onServerStarted();
			}
			while (true) {
				// 产生连接
				Socket sock = serverSocket.accept();
				// 包含socket的通信
				FtpSession sess = new FtpSession(sock);
				// 用户验证
				sess.setAuthentication(this.authenticator);
				// 设置权限
				sess.setPrivilege(this.privilege);
				sess.setOpt(this.opt);
				sess.setEncoding(this.encoding);
				System.out.println(this.encoding);
				sessions.add(sess);
				sess.setTransmissionListener(this.listener);
				new Thread(sess).start();
			}
		} catch (Exception e) {
			// Reached when binding fails or when stop closes serverSocket during accept.
			e.printStackTrace();
			System.out.println("ftp server terminal");
		} finally {
			// onStop fires however run ends, even after a bind failure, when onServerStarted never ran.
			if (listener != null) {
				listener.onStop();
			}
		}
	}

}
