/*
 * Gives each TabHost tab a zero-size placeholder view, because the tab pages are shown by the
 * ViewPager and the tab host only needs its indicators.
 */
package zhan.android.aircable.client;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public final class EmptyTabContentFactory implements TabHost.TabContentFactory {

	private final Context context;

	public EmptyTabContentFactory(Context ctx) {
		context = ctx;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(context);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}

}
