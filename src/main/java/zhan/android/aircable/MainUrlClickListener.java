package zhan.android.aircable;

import android.content.DialogInterface;

/**
 * Dialog handler that opens the stored URL; which button was pressed is ignored.
 */
final class MainUrlClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String url;

	MainUrlClickListener(MainActivity mainActivity, String url) {
		this.activity = mainActivity;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.processFile(url);
	}
}
