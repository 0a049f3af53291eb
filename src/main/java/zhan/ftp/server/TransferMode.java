/*
 * Abstract data-transfer mode with a name and a one-character code. Each instance registers itself
 * by code when constructed, so forCode can look up ASCII ('A') or BINARY ('I'). Subclasses supply
 * the byte count a file will have on the wire and the socket streams used to carry it.
 */
package zhan.ftp.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * TransferMode限制数据传输格式
 */
public abstract class TransferMode {

	/**
	 * 按代码登记的模式
	 */
	private static Hashtable registry = new Hashtable();

	/**
	 * ASCII
	 */
	public static final TransferMode ASCII = new AsciiTransferMode();

	/**
	 * 二进制
	 */
	public static final TransferMode BINARY = new BinaryTransferMode();

	/**
	 * 名字
	 */
	private String name;

	/**
	 * 代码
	 */
	private char code;

	protected TransferMode(String name, char code) {
		this.name = name;
		this.code = code;
		// registry is declared above ASCII and BINARY, so it already exists when their static
		// initializers reach this put.
		registry.put(new Character(code), this);
	}

	public static TransferMode forCode(char c) {
		// An unregistered code gives null.
		return (TransferMode) registry.get(new Character(c));
	}

	/**
	 * 获取文件大小
	 * @param f
	 * @return
	 * @throws IOException
	 */
	public abstract long getSize(File f) throws IOException;

	/**
	 * 输入流
	 * @param s
	 * @return
	 * @throws IOException
	 */
	public abstract InputStream openInput(Socket s) throws IOException;

	/**
	 * @return 名字
	 */
	public final String getName() {
		return this.name;
	}

	public abstract OutputStream openOutput(Socket s) throws IOException;

}
