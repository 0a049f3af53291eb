/*
 * Runnable that pushes one progress value, 0 to 10000 as computed by FtpTransferListener, to the
 * hosting activity's progress bar.
 */
package zhan.android.aircable.client;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;

final class UpdateProgressRunnable implements Runnable {
	final FtpTransferListener owner;
	private final int progress;
	UpdateProgressRunnable(FtpTransferListener owner, int progress) {
		this.owner = owner;
		this.progress = progress;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		// Sherlock fragments go through getSherlockActivity; any other fragment falls back to
		// Activity.setProgress.
		if(owner.fragment instanceof SherlockListFragment)
			((SherlockListFragment)owner.fragment).getSherlockActivity().setSupportProgress(progress);
		else if(owner.fragment instanceof SherlockFragment)
			((SherlockFragment)owner.fragment).getSherlockActivity().setSupportProgress(progress);
		else
			owner.fragment.getActivity().setProgress(progress);
	}
}
