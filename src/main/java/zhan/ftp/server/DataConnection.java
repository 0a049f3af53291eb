/*
 * Serves one FTP data transfer over a port it listens on: the constructor binds a ServerSocket,
 * and each transfer method accepts one client connection, moves the data, then closes both
 * sockets. listDirectory builds listings with subdirectories before files, filtered by session
 * privilege; sendNameList writes bare names and sendList writes a "total" line plus
 * ListingFormatter entries. sendList, sendFile and receiveFile act on the file given to setFile
 * beforehand, and being synchronized they run one at a time per instance.
 */
package zhan.ftp.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据传输连接
 */
public final class DataConnection {


	/** 数据传输端口 */
	private int port = 21;

	/** 数据传输地址 */
	private InetAddress address = null;

	/**
	 * Bound in the constructor, so the port is already listening before the client connects;
	 * closeSockets closes it after the first transfer.
	 */
	private ServerSocket serverSocket = null;

	/** 服务连接 */
	private Socket socket;

	/** 发送文件 */
	private File file;

	/**
	 * Supplies the encoding, privilege, reply channel and transfer listener used during transfers.
	 */
	FtpSession session;

	/**
	 * 构造
	 * @param session
	 * @param address
	 * @param port
	 * @throws IOException
	 */
	public DataConnection(FtpSession session, InetAddress address, int port) throws IOException {
		this.address = address;
		this.port = port;
		this.session = session;
		// 远程连接接受之前要先监听该端口
		serverSocket = new ServerSocket(this.port);
	}

	/**
	 * Each group is sorted case-insensitively; e.g. zeta.txt, Docs/, alpha.txt and bin/ give bin/,
	 * Docs/, alpha.txt, zeta.txt. A null from listFiles adds nothing, so an unreadable path yields
	 * an empty list.
	 */
	private List<File> listDirectory(File dir) {
		List<File> list = new ArrayList<File>();
		// 先筛出文件夹
		File[] files = dir.listFiles(new DirectoryFilter(this));
		// 按名字排序
		NameComparator comparator = new NameComparator(this);
		if (files != null) {
			// 排序
			Arrays.sort(files, comparator);
			for (File file : files) {
				list.add(file);
			}
		}
		// 只要文件
		files = dir.listFiles(new FileOnlyFilter(this));
		if (files != null) {
			Arrays.sort(files, comparator);
			for (File file : files) {
				list.add(file);
			}
			return list;
		}
		return list;
	}

	/**
	 * Every transfer calls this in finally; it closes the accepted socket, if any, and the
	 * listening socket, so each DataConnection serves one transfer.
	 */
	public final void closeSockets() {
		try {
			if (this.socket != null) {
				this.socket.close();
			}
			this.serverSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件列表
	 * @param dir
	 */
	public final synchronized void sendNameList(File dir) {
		PrintWriter out = null;
		try {
			// Blocks until the client connects to the listening port.
			this.socket = this.serverSocket.accept();
			OutputStream outputStream = this.socket.getOutputStream();

			List<File> list = listDirectory(dir);
			// 将数据输出返回
			OutputStreamWriter outputWriter = null;
			if (session.getEncoding() != null) {
				outputWriter = new OutputStreamWriter(outputStream, this.session.getEncoding());
			} else {
				outputWriter = new OutputStreamWriter(outputStream);
			}
			out = new PrintWriter(outputWriter);

			// The 150 reply always names ASCII mode here and is sent only after the client has
			// connected.
			TransferMode mode = TransferMode.ASCII;
			this.session.reply(150,
					"Opening " + mode.getName() + " mode data connection.");

			for (int i = 0; i < list.size(); i++) {
				out.print(list.get(i).getName());
				out.print("\r\n");
			}
			out.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
			closeSockets();
		}
	}

	public final synchronized void sendList() {
		PrintWriter out = null;
		try {
			// 接受连接
			this.socket = this.serverSocket.accept();
			OutputStream outputStream = this.socket.getOutputStream();
			
			List<File> list = new ArrayList<File>();
			// A missing path leaves the list empty, so the client gets only "total 0"; a plain
			// file is listed on its own.
			if (file.exists()) {
				if (file.isDirectory()) {
					list = listDirectory(file);
				} else {
					list.add(file);
				}
			}
			
			OutputStreamWriter outputWriter = null;
			if (session.getEncoding() != null) {
				outputWriter = new OutputStreamWriter(outputStream, this.session.getEncoding());
			} else {
				outputWriter = new OutputStreamWriter(outputStream);
			}
			out = new PrintWriter(outputWriter);

			// println adds the platform line separator after the explicit \r, which gives CRLF
			// where that separator is LF.
			out.println("total " + list.size() + "\r");
			for (int i = 0; i < list.size(); i++) {
				ListingFormatter.printEntry(list.get(i), out);
			}
			out.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
			closeSockets();
		}
	}

	public final void setFile(File file) {
		this.file = file;
	}

	/**
	 * 客户端接收文件
	 * @throws IOException
	 */
	public final synchronized void sendFile() throws IOException {
		InputStream in = null;
		try {
			// 创建连接
			this.socket = this.serverSocket.accept();
			// 1 MiB buffers on both sides; the listener gets each chunk's byte count, not a
			// running total, with isUpload false.
			OutputStream out = new BufferedOutputStream(socket.getOutputStream(), 1024 * 1024);
			in = new BufferedInputStream(new FileInputStream(file));
			byte[] data = new byte[1024 * 1024];
			int count = 0;
			// 读取本地文件的数据
			while ((count = in.read(data)) > 0) {
				out.write(data, 0, count);
				TransmissionListener listener = this.session.getTransmissionListener();
				if (listener != null) {
					listener.onProgress(file, count, false);
				}
			}
			// Flushing and closing here pushes buffered bytes to the client before closeSockets
			// drops the connection.
			out.flush();
			out.close();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeSockets();
		}
	}

	/**
	 * 客户端发送文件
	 * @throws IOException
	 */
	public final synchronized void receiveFile() throws IOException {
		OutputStream out = null;
		try {
			// 创建监听
			this.socket = this.serverSocket.accept();
			// Creates or truncates the target file, and only after the client has connected.
			out = new BufferedOutputStream(new FileOutputStream(file));
			// 1M
			byte[] data = new byte[1024 * 1024];
			int count = 0;
			InputStream in = new BufferedInputStream(socket.getInputStream(), 1024 * 1024);
			// 监听到数据
			while ((count = in.read(data)) > 0) {
				out.write(data, 0, count);
				TransmissionListener listener = this.session.getTransmissionListener();
				if (listener != null) {
					listener.onProgress(file, count, true);
				}
			}
			out.flush();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeSockets();
		}
	}

	public final File getFile() {
		return this.file;
	}

}
