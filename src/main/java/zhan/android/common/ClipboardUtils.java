package zhan.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import zhan.android.aircable.client.FileListSupport;

/**
 * Clipboard, open, share and install helpers for local files.
 */
public class ClipboardUtils {

	/**
	 * Suffix (lower case) to mime type.
	 */
	public static final Map<String, String> MimeTypes = new HashMap<String, String>();

	static {
		String[] types = { "txt", "text/plain", "log", "text/plain", "htm", "text/html", "html", "text/html",
				"xml", "text/xml", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "mp4", "video/mp4",
				"3gp", "video/3gpp", "avi", "video/x-msvideo", "pdf", "application/pdf", "zip", "application/zip",
				"apk", "application/vnd.android.package-archive" };
		for (int i = 0; i < types.length; i += 2) {
			MimeTypes.put(types[i], types[i + 1]);
		}
	}

	private static String typeOf(File file) {
		String name = file.getName();
		return MimeTypes.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
	}

	public static void copyToClipboard(Context context, String text) {
		((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	}

	/**
	 * Intent that views the file, or null when its type is not known.
	 */
	public static Intent findOpenIntent(File file) {
		String type = typeOf(file);
		return type == null ? null : new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
	}

	/**
	 * Intent that views the file as any type.
	 */
	public static Intent createOpenIntent(File file) {
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "*/*");
	}

	public static Intent getOpenIntent(File file) {
		Intent intent = findOpenIntent(file);
		return intent != null ? intent : createOpenIntent(file);
	}

	/**
	 * Opens a folder in the file list, a file through a chooser; from a context that is no activity
	 * (a receiver's) in a new task.
	 */
	public static void openFile(Context context, String path) {
		File file = new File(path);
		Intent intent = file.isDirectory() ? new Intent(context, FileListSupport.class).putExtra("_path", path)
				: Intent.createChooser(getOpenIntent(file), context.getString(R.string.open_via));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the file.
	 * 
	 * @return 0 opened, 1 a folder, 2 an apk with no installer, 3 no app for it
	 */
	public static int checkFileState(Context context, String path) {
		File file = new File(path);
		if (file.isDirectory())
			return 1;
		Intent intent = getOpenIntent(file);
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty())
			return MimeTypes.get("apk").equals(intent.getType()) ? 2 : 3;
		context.startActivity(intent);
		return 0;
	}

	public static void shareFile(Context context, String path) {
		File file = new File(path);
		String type = typeOf(file);
		Intent intent = new Intent(Intent.ACTION_SEND).setType(type == null ? "*/*" : type);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_tit)));
	}

	public static void installApk(Context context, String path) {
		openInstall(context, Uri.fromFile(new File(path)).toString());
	}

	public static void openInstall(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), MimeTypes.get("apk"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void openDownload(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Dialog that asks whether to open the file; the caller adds the buttons.
	 */
	public static AlertDialog.Builder buildOpenFileDialog(Context context, String path) {
		return new AlertDialog.Builder(context).setTitle(new File(path).getName()).setMessage(R.string.open_file_prompt);
	}
}
