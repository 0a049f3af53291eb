/* Stand-in for the AdMob SDK's banner: shows a plain grey placeholder, no ads; lets the app's code run. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

	private boolean loaded;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setText("Ad");
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	/**
	 * Sets the listener; once an ad was requested it is told the ad is shown.
	 */
	public void a(c_2 listener) {
		if (loaded)
			listener.a();
	}
}
