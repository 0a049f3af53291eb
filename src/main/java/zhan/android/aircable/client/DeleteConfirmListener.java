/*
 * Starts a background DeleteFileTask for the chosen file when the delete confirmation's positive
 * button is pressed; any other button does nothing.
 */
package zhan.android.aircable.client;

import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment fragment;
	private final File file;
	
	/**
	 * The listener is handed to the task, which reaches the fragment through this fragment field.
	 */
	DeleteConfirmListener(FileBrowserFragment fragment, File file){
		this.fragment = fragment;
		this.file = file;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(which == Dialog.BUTTON_POSITIVE){
        	(new DeleteFileTask(this, file)).execute(file);
		}
	}
}
