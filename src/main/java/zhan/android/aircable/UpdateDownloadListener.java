package zhan.android.aircable;

import android.content.DialogInterface;

/**
 * Dialog handler that downloads the newer version from the given URL. The button pressed is not
 * checked.
 */
final class UpdateDownloadListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String url;
	private final String title;

	UpdateDownloadListener(MainActivity mainActivity, String url, String title) {
		this.activity = mainActivity;
		this.url = url;
		this.title = title;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.transferService.downloadToDefaultDir(url, title);
	}
}
