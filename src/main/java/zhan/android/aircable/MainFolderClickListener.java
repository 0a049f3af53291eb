/*
 * Dialog click listener bound to one folder path when it is built; any button it is attached to
 * calls MainActivity.openFolder with that path, whatever the value of which.
 */
package zhan.android.aircable;

import android.content.DialogInterface;

final class MainFolderClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String folder;

	MainFolderClickListener(MainActivity mainActivity, String folder) {
		this.activity = mainActivity;
		this.folder = folder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.openFolder(folder);
	}
}
