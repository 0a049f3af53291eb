/*
 * Serializable record of one directory entry's attributes: name, size, link count, owner, group,
 * modification time, link and symlink target, a 3×3 flag grid and a permissions number that starts
 * at 3. Setters fill it field by field, and toString returns only the name.
 */
package zhan.ftp.core;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 文件属性
 */
public final class FileStatus implements Serializable {

	String symlinkTarget;
	/**
	 * Indexed [r][c] by setFlag; both indices must be 0 to 2, or the array access throws.
	 */
	boolean[][] flags = new boolean[3][3];
	String name = null;
	int permissions = 3;
	int links = 0;
	long size = 0;
	String owner = null;
	String group = null;
	Calendar modified = null;
	String link = null;

	public FileStatus() {
	}

	public final int getPermissions() {
		return this.permissions;
	}

	public final void setPermissions(int perms) {
		this.permissions = perms;
	}

	public final void setFlag(int r, int c, boolean b) {
		this.flags[r][c] = b;
	}

	public final void setSize(long s) {
		this.size = s;
	}

	public final void setName(String n) {
		this.name = n;
	}

	public final void setModified(Calendar c) {
		this.modified = c;
	}

	public final String getLink() {
		return this.link;
	}

	public final void setLinks(int l) {
		this.links = l;
	}

	public final void setLink(String l) {
		this.link = l;
	}

	public final long getSize() {
		return this.size;
	}

	public final void setGroup(String g) {
		this.group = g;
	}

	public final Calendar getModified() {
		return this.modified;
	}

	public final void setOwner(String o) {
		this.owner = o;
	}

	public final void setSymlinkTarget(String t) {
		this.symlinkTarget = t;
	}

	@Override
	public final String toString() {
		return this.name;
	}

}
