/*
 * Runnable that fills the activity's progress bar to PROGRESS_END and then shows a long toast with
 * the success message and file name.
 */
package zhan.android.aircable.client;

import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;

import zhan.android.aircable.R;

final class ShowSuccessToast implements Runnable {
	final FtpTransferListener owner;
	ShowSuccessToast(FtpTransferListener owner) {
		this.owner = owner;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		// Each Sherlock fragment type reaches its activity through getSherlockActivity and uses
		// setSupportProgress; any other fragment falls back to the platform Activity.setProgress.
		if(owner.fragment instanceof SherlockListFragment)
			((SherlockListFragment)owner.fragment).getSherlockActivity().setSupportProgress(Window.PROGRESS_END);
		else if(owner.fragment instanceof SherlockFragment)
			((SherlockFragment)owner.fragment).getSherlockActivity().setSupportProgress(Window.PROGRESS_END);
		else
			owner.fragment.getActivity().setProgress(Window.PROGRESS_END);
		Toast.makeText(owner.fragment.getActivity(), String.format(owner.fragment.getString(R.string.ftp_transfer_success), owner.getFileName()), Toast.LENGTH_LONG).show();
	}
}
