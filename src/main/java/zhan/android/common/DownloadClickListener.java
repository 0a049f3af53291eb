/*
 * Dialog click listener that passes its stored context and URL to ClipboardUtils.openDownload,
 * whichever button was pressed.
 */
package zhan.android.common;

import android.content.Context;
import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {

	private final Context context;
	private final String url;

	DownloadClickListener(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ClipboardUtils.openDownload(context, url);
	}

}
