/*
 * ASCII mode, code 'A': socket streams are wrapped to translate line endings, and getSize predicts
 * the length after conversion.
 */
package zhan.ftp.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * ASCII传输模式
 */
public final class AsciiTransferMode extends TransferMode {

	AsciiTransferMode() {
		super("ascii", 'A');
	}

	@Override
	public final long getSize(File f) throws IOException {
		// CR bytes are skipped and each LF counts twice, matching CrlfOutputStream; e.g.
		// "a\r\nb\n" is 5 bytes on disk and 6 on the wire.
		long size = 0L;
		InputStream in = new FileInputStream(f);
		try {
			int b;
			while ((b = in.read()) != -1) {
				if (b == 13) {
					continue;
				} else if (b == 10) {
					size += 1L;
				}
				size += 1L;
			}
		} finally {
			in.close();
		}
		
		return size;
	}

	@Override
	public final InputStream openInput(Socket sock) throws IOException {
		return new CrlfInputStream(sock.getInputStream());
	}

	@Override
	public final OutputStream openOutput(Socket sock) throws IOException {
		return new CrlfOutputStream(sock.getOutputStream());
	}

}
