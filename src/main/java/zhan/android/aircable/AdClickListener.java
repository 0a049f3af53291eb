/*
 * Click handler for the MainTabs ad area. In the China region it passes the activity and its
 * spendPoints to cn.waps.b.a(...).a(...); in any other region it hides the clicked view and the ad
 * container.
 */
package zhan.android.aircable;

import android.view.View;

import zhan.android.common.AndroidUtils;

final class AdClickListener implements View.OnClickListener {
	final MainTabs activity;

	AdClickListener(MainTabs mainTabs) {
		this.activity = mainTabs;
	}

	@Override
	public final void onClick(final View v) {
		if (AndroidUtils.isChinaRegion(activity)) {
			cn.waps.b.a(activity).a(activity.spendPoints, activity);
		} else {
			v.setVisibility(View.GONE);
			activity.adContainer.setVisibility(View.GONE);
		}
	}
}
