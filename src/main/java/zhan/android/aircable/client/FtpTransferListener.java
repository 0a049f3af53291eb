/*
 * Base task listener that turns transfer callbacks into UI work: each callback posts a Runnable to
 * the given handler, which shows toasts or updates the activity's progress bar. Subclasses supply
 * the total size, local path and file name, and onStart also records the transfer in the history
 * provider.
 */
package zhan.android.aircable.client;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import zhan.android.aircable.cp.TransportHistContract;
import zhan.ftp.core.TaskListener;

public abstract class FtpTransferListener implements TaskListener {
	
	protected Fragment fragment;
	private long transferredBytes = 0;
	private int lastPercent = 0;
	protected boolean isDownload;
	protected Handler handler;
	
	public FtpTransferListener(Fragment fragment, Handler handler){
		this.fragment = fragment;
		this.handler = handler;
		isDownload= true;
	}
	
	protected abstract long getTotalSize();
	
	/**
	 * transferredBytes accumulates across calls, so one listener serves one transfer; a total of
	 * zero makes the long division throw ArithmeticException. Example: 2,500 of 10,000 bytes gives
	 * 2500, a quarter of the bar.
	 */
	@Override
	public final boolean onBytesTransferred(int ps) {
		transferredBytes += ps;
		// progress in units of 1/10000, the range expected by setProgress
		int percent = (int) (transferredBytes * 10000 / getTotalSize());
		percent = (percent * 10000 )/ 10000;
		// Logs about once per tenth; lastPercent steps by one, so a jump from 0 to 2500 logs on
		// two successive calls.
		if(lastPercent != percent/1000){
			Log.d("FtpFileTransferListener", "progress" + percent);
			lastPercent += 1;
		}
		handler.post(new UpdateProgressRunnable(this, percent));
		
		return false;
	}
	
	@Override
	public final boolean recover(Exception e) {
		handler.post(new ShowAbortToast(this));
		return true;
	}
	
	@Override
	public final void onError(Exception e) {
		handler.post(new ShowFailureToast(this));
	}

	@Override
	public final void onStart() {
		handler.post(new ShowSuccessToast(this));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		// History is saved unless the user turned the key_save_hist_flag preference off; type is 1
		// for downloads and 0 otherwise.
		if(preferences.getBoolean("key_save_hist_flag", true)){
			ContentValues values = new ContentValues();
			values.put("path", getLocalPath());
			values.put("type", isDownload?1:0);
			values.put("hist_date", System.currentTimeMillis());
			fragment.getActivity().getContentResolver().insert(TransportHistContract.tranHistsUri, values);
		}
	}

	@Override
	public final void onStop() {
		handler.post(new ShowStartToast(this));
	}
	
	protected abstract String getLocalPath();
	protected abstract String getFileName();
}
