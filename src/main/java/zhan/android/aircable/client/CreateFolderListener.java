/*
 * Creates a folder inside the fragment's current directory when the text dialog's OK button is
 * pressed, then reloads the listing so the new entry appears.
 */
package zhan.android.aircable.client;

import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;

final class CreateFolderListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment fragment;
	private final InputDialogFragment dialog;
	CreateFolderListener(FileBrowserFragment fragment, InputDialogFragment dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		 if(which == Dialog.BUTTON_POSITIVE){
			String input = this.dialog.getText().toString();
			// Only blank or whitespace-only input is rejected; the name itself is used untrimmed,
			// so " docs" makes a folder whose name starts with a space.
			if(input != null && !"".equals(input.trim())){
				File file = new File(fragment.currentPath, input);
				file.mkdir();
				// The listing is reloaded whether or not mkdir created anything.
				fragment.reload();
			}
		 }
	}
}
