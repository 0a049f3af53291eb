/*
 * Keeps transfer history rows in the adc_hist table of HistoryDatabase and serves them through
 * content URIs. insert takes a full path and splits it into a name and a parent folder, then adds
 * size, modification time and, for images, a PNG thumbnail. delete picks rows by id or by the
 * caller's selection, and for the _file URIs removes the matching files first. Each insert and
 * delete notifies the hists URI, and query registers its cursors on that same URI, so open lists
 * reload after every change.
 */
package zhan.android.aircable.cp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;

import zhan.android.aircable.history.HistoryDatabase;
import zhan.android.common.AndroidUtils;

/**
 * Transfer history over the adc_hist table. Callers insert only the full file path, type and date.
 */
public class TransportHistProvider extends ContentProvider {
	/**
	 * Codes returned by the matcher. The # in hist/# and hist_file/# matches only a numeric id,
	 * which delete reads back from the last path segment.
	 */
	private static final int HISTS = 1;
	private static final int HIST = 2;
	private static final int HISTS_FILE = 3;
	private static final int HIST_FILE = 4;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI("zhan.android.aircable.history", "hists", HISTS);
		matcher.addURI("zhan.android.aircable.history", "hist/#", HIST);
		matcher.addURI("zhan.android.aircable.history", "hists_file", HISTS_FILE);
		matcher.addURI("zhan.android.aircable.history", "hist_file/#", HIST_FILE);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI is not matched here: every query reads adc_hist with the caller's projection,
		// selection and order.
		Cursor c = HistoryDatabase.getInstance(getContext()).getReadableDatabase()
				.query("adc_hist", projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), TransportHistContract.tranHistsUri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String fullPath = values.getAsString("path");
		File file = new File(fullPath);
		// Example: a path of /sdcard/a/b.jpg is stored as title b.jpg and path /sdcard/a, and
		// delete joins the two back together to find the file.
		values.put("title", file.getName());
		values.put("path", file.getParent());
		// File.length and lastModified give 0 when the file does not exist, so such a row still
		// gets stored.
		values.put("size", file.length());
		values.put("modified", file.lastModified());
		if (AndroidUtils.isImageFile(fullPath)) {
			Bitmap thumb = AndroidUtils.decodeThumbnail(fullPath);
			if (thumb != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
				values.put("image", out.toByteArray());
			}
		}
		long id = HistoryDatabase.getInstance(getContext()).getWritableDatabase().insert("adc_hist", null, values);
		getContext().getContentResolver().notifyChange(TransportHistContract.tranHistsUri, null);
		return ContentUris.withAppendedId(TransportHistContract.tranHistUri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = matcher.match(uri);
		if (match == HIST || match == HIST_FILE) {
			// A single-row URI replaces any selection the caller passed with a match on its id.
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		} else if (match != HISTS && match != HISTS_FILE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = HistoryDatabase.getInstance(getContext()).getWritableDatabase();
		// Files are removed before the rows, because their path and title can only be read while
		// the rows still exist.
		if (match == HIST_FILE || match == HISTS_FILE) {
			Cursor c = db.query("adc_hist", new String[] { "path", "title" }, selection, selectionArgs, null, null, null);
			while (c.moveToNext()) {
				new File(c.getString(0), c.getString(1)).delete();
			}
			c.close();
		}
		int count = db.delete("adc_hist", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(TransportHistContract.tranHistsUri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
