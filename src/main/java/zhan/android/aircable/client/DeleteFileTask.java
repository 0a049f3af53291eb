/*
 * Deletes one local file or folder off the main thread through FileUtils.delete, hiding the
 * fragment's list while it runs and then reloading or re-showing it.
 */
package zhan.android.aircable.client;

import android.os.AsyncTask;

import java.io.File;

import zhan.net.FileUtils;

final class DeleteFileTask extends AsyncTask<Object, Void, Boolean> {
	final DeleteConfirmListener listener;
	private final File file;
	
	DeleteFileTask(DeleteConfirmListener listener, File file){
		this.listener = listener;
		this.file = file;
	}
	
	/**
	 * The params passed to execute are ignored; the target comes from the constructor.
	 */
	@Override
	protected final Boolean doInBackground(Object... params) {
		return FileUtils.delete(file);
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
		// On success reload restarts the loader, whose onLoadFinished shows the list again; on
		// failure the list is re-shown directly.
		if(result)
			listener.fragment.reload();
		else if(listener.fragment.isResumed())
			listener.fragment.setListShown(true);
		super.onPostExecute(result);
	}
	
	@Override
	protected final void onPreExecute() {
		if(listener.fragment.isResumed())
			listener.fragment.setListShown(false);
		super.onPreExecute();
	}
}
