package zhan.android.aircable;

import android.content.DialogInterface;

/**
 * Dialog handler that opens the stored file; which button was pressed is ignored.
 */
final class MainFileClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String file;

	MainFileClickListener(MainActivity mainActivity, String file) {
		this.activity = mainActivity;
		this.file = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.processFile(file);
	}
}
