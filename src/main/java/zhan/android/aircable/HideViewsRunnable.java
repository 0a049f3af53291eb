/*
 * Runnable that hides the MainTabs ad close button and ad container; because it changes views, it
 * must run on the UI thread.
 */
package zhan.android.aircable;

import android.view.View;

final class HideViewsRunnable implements Runnable {
	final MainTabs activity;

	HideViewsRunnable(MainTabs mainTabs) {
		this.activity = mainTabs;
	}

	@Override
	public final void run() {
		activity.adCloseButton.setVisibility(View.GONE);
		activity.adContainer.setVisibility(View.GONE);
	}
}
