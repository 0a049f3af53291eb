package zhan.ftp.server;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 换行
 */
final class CrlfOutputStream extends FilterOutputStream {

	/** 换行 */
	public CrlfOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public final void write(int c) throws IOException {
		// Single-byte writes turn any line ending into CR LF: bare CRs are dropped and each LF
		// gets a CR in front.
		if (c == 13) {
			// 这里直接扔掉
			return;
		} else if (c == 10) {
			this.out.write(13);
		}
		this.out.write(c);
	}

	@Override
	public final void write(byte[] buff, int offset, int len) throws IOException {
		// Like the single-byte form: CRs are dropped and each LF gets a CR in front.
		for (int i = 0; i < len; i++) {
			byte b = buff[(offset + i)];
			if (b == 13) {
				continue;
			} else if (b == 10) {
				this.out.write(13);
			}
			this.out.write(b);
		}
	}

}
