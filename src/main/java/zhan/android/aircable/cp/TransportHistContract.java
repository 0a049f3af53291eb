package zhan.android.aircable.cp;

import android.net.Uri;

/**
 * Uris of the transfer history. The ...File... ones delete the files along with the rows.
 */
public final class TransportHistContract {
	public static final Uri tranHistsUri = Uri.parse("content://zhan.android.aircable.history/hists");
	public static final Uri tranHistUri = Uri.parse("content://zhan.android.aircable.history/hist");
	public static final Uri tranHistsFileUri = Uri.parse("content://zhan.android.aircable.history/hists_file");
	public static final Uri tranHistFileUri = Uri.parse("content://zhan.android.aircable.history/hist_file");
}
