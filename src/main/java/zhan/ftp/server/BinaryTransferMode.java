/*
 * Binary mode, code 'I': bytes pass unchanged, so the raw socket streams are returned and the wire
 * size equals File.length().
 */
package zhan.ftp.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 二进制传输模式
 */
public final class BinaryTransferMode extends TransferMode {

	BinaryTransferMode() {
		super("binary", 'I');
	}

	@Override
	public final long getSize(File f) {
		// File.length gives 0 for a missing file.
		return f.length();
	}

	@Override
	public final InputStream openInput(Socket s) throws IOException {
		return s.getInputStream();
	}

	@Override
	public final OutputStream openOutput(Socket s) throws IOException {
		return s.getOutputStream();
	}

}
