/*
 * Accepts regular files; hidden ones pass only when the session privilege has bit 0x10, e.g. 15 &
 * 0x10 is 0, so they are left out.
 */
package zhan.ftp.server;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受文件, 隐藏的要有权限
 */
final class FileOnlyFilter
	implements FileFilter {

	final DataConnection connection;

	FileOnlyFilter(DataConnection connection) {
		this.connection = connection;
	}

	@Override
	public final boolean accept(File f) {
		return (f.isFile()) && ((
				(this.connection.session.getPrivilege() & 0x10) == 16) || (
						(!f.isHidden())));
	}

}
