/*
 * Input filter for ASCII transfers that drops carriage returns and hands back the byte after a CR
 * instead, so CR LF becomes LF.
 */
package zhan.ftp.server;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 换行
 */
final class CrlfInputStream extends FilterInputStream {

	/**
	 * 换行
	 * @param in
	 */
	public CrlfInputStream(InputStream in) {
		super(in);
	}

	@Override
	public final int read() throws IOException {
		int b = this.in.read();
		if ((b != -1) 
				&& (b == 13)) {
			b = this.in.read();
		}
		return b;
	}

	@Override
	public final int read(byte[] buff, int offset, int len)
			throws IOException {
		if (len <= 0) {
			return 0;
		}
		
		// Reads the first byte on its own so that a stream already at its end gives -1 rather than
		// 0.
		int c = read();
		if (c == -1) {
			return -1;
		}
		
		buff[(offset)] = (byte) c;
		int count = 1;
		try {
			// Stops once len bytes are stored or the source ends; the returned count covers only
			// the bytes stored.
			while ((count < len) && (
					(c = read()) != -1)) {
				if (c == 13) {
					c = this.in.read();
					if (c == -1) {
						break;
					}
				}
				buff[(offset + count)] = (byte) c;
				count++;
			}
		} catch (IOException e) {
		}
		return count;
	}

}
