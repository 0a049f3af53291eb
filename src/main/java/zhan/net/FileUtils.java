/*
 * Static helpers for readable sizes and durations, whole-file UTF-8 reads and writes, stream
 * copying, recursive delete, slash-separated path joining, per-segment URL path encoding and
 * listing local IPv4 addresses. Several public methods are plain aliases that forward to another
 * one.
 */
package zhan.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 文件和路径工具类.
 */
public final class FileUtils {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/*** 文件大小, 如 1.50 MB ***/
	public static String formatSize(long size) {
		double value = size;
		int i = 0;
		// Rounding to hundredths before comparing stops a value from printing as 1024.00 of a
		// unit: 1048575 bytes becomes 1.00 MB rather than 1024.00 KB, and 1536 bytes gives 1.50
		// KB. TB is the largest unit.
		while (i < UNITS.length - 1 && Math.round(value * 100) >= 1024 * 100) {
			value /= 1024;
			i++;
		}
		// Below 1024 bytes the exact count is shown, such as 512 B.
		if (i == 0)
			return size + " B";
		return String.format(Locale.US, "%.2f %s", value, UNITS[i]);
	}

	public static String byteSize(long size) {
		return formatSize(size);
	}

	/*** 时长, 如 1:02:03 或 02:03 ***/
	public static String formatTime(long ms) {
		// Negative input counts as zero. 3723000 ms gives 1:02:03, and 123000 ms gives 02:03.
		long s = Math.max(ms, 0) / 1000;
		if (s >= 3600)
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	public static String formatDuration(int ms) {
		return formatTime(ms);
	}

	public static String readFile(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			copyStream(in, out);
			return out.toString("UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			// A read error is printed and yields an empty string, the same result an empty file
			// gives.
			return "";
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void writeFile(String text, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8 * 1024];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	/*** 删除文件或整个目录 ***/
	public static boolean delete(File file) {
		// listFiles is null for a plain file, which ends the recursion there; the children's
		// results are ignored, and only the final delete decides the return value.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		return file.delete();
	}

	public static String joinPath(String dir, String name) {
		return resolvePath(dir, name);
	}

	/*** 路径拼接, ".." 返回上一级 ***/
	public static String resolvePath(String current, String name) {
		if ("..".equals(name)) {
			// .. cuts off the last segment and ignores a trailing slash: /a/b and /a/b/ both give
			// /a, and /a gives /.
			int i = current.lastIndexOf('/', current.length() - 2);
			return i <= 0 ? "/" : current.substring(0, i);
		}
		return current.endsWith("/") ? current + name : current + "/" + name;
	}

	/*** 按字符集对 URL 的路径部分编码 ***/
	public static String convertEncoding(String url, String charset) {
		// The path starts at the first slash after the scheme, and a URL without one is returned
		// unchanged. Each segment is encoded on its own so the slashes stay, a trailing slash
		// survives because split is given -1, and URLEncoder's plus signs become %20.
		int start = url.indexOf('/', url.indexOf("://") + 3);
		if (start < 0)
			return url;
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		try {
			for (String part : url.substring(start + 1).split("/", -1))
				sb.append('/').append(URLEncoder.encode(part, charset).replace("+", "%20"));
		} catch (IOException ex) {
			ex.printStackTrace();
			return url;
		}
		return sb.toString();
	}

	/*** 本机 IPv4 地址, 回环地址排在最后 ***/
	public static String[] getLocalAddresses() {
		List<String> list = new ArrayList<String>();
		List<String> loopback = new ArrayList<String>();
		try {
			// Loopback addresses are collected separately and appended last, so a LAN address
			// comes first; on a SocketException, the addresses found so far are still returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress addr : Collections.list(ni.getInetAddresses()))
					if (addr instanceof Inet4Address)
						(addr.isLoopbackAddress() ? loopback : list).add(addr.getHostAddress());
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		list.addAll(loopback);
		return list.toArray(new String[list.size()]);
	}

	public static String[] getLocalIpAddresses() {
		return getLocalAddresses();
	}
}
