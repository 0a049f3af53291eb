/*
 * Orders Files by lower-cased name, so "Readme" and "readme" compare equal and "B.txt" sorts after
 * "a.txt".
 */
package zhan.ftp.server;

import java.io.File;
import java.util.Comparator;

/**
 * 按名字排序, 不分大小写
 */
final class NameComparator implements
		Comparator {

	final DataConnection connection;

	NameComparator(DataConnection connection) {
		this.connection = connection;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		File f1 = (File) o1;
		File f2 = (File) o2;

		String n1 = f1.getName().toLowerCase();
		String n2 = f2.getName().toLowerCase();
		return n1.compareTo(n2);
	}

}
