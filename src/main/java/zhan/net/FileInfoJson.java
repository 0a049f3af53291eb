/*
 * Turns an array of files into a JSON array holding one object per file, with its type, display
 * name, size and modification time.
 */
package zhan.net;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件属性转Json.
 */
public final class FileInfoJson {

	public static JSONArray toJsonArray(File[] files) {
		JSONArray arr = new JSONArray();

		// A null array yields an empty JSON array.
		for (int i = 0; files != null && i < files.length; i++)
			arr.put(toJsonObject(files[i]));

		return arr;
	}

	private static JSONObject toJsonObject(File file) {
		JSONObject obj = new JSONObject();

		try {
			String path = file.getAbsolutePath();
			String name = file.getName();

			// 0 marks a regular file; directories and paths that do not exist get 1.
			obj.put("type", file.isFile() ? 0 : 1);
			// A root such as "/" has an empty name, so the absolute path is shown instead.
			obj.put("name", (name == null || "".equals(name)) ? path : name);
			obj.put("size", file.length());
			obj.put("modified", file.lastModified());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}
}
