/*
 * Implements com.google.ads.c_2 for MainTabs. a() shows both the ad close button and the ad
 * container, and b() hides only the close button.
 */
package zhan.android.aircable;

import android.view.View;

import com.google.ads.c_2;

final class AdListener implements c_2 {
	final MainTabs activity;

	AdListener(MainTabs mainTabs) {
		this.activity = mainTabs;
	}

	@Override
	public final void a() {
		activity.adCloseButton.setVisibility(View.VISIBLE);
		activity.adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public final void b() {
		activity.adCloseButton.setVisibility(View.GONE);
	}
}
