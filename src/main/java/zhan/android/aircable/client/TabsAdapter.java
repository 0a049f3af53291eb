/*
 * Keeps a TabHost and a ViewPager in step and supplies the pager's pages. addTab appends a tab
 * indicator and a TabInfo at the same index, and getItem builds the fragment for that index from
 * the stored class and arguments. Choosing a tab moves the pager to that position, and swiping to
 * a page selects the matching tab. The activity also receives page selections when it is a page
 * change listener itself.
 */
package zhan.android.aircable.client;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;

public final class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
		TabHost.OnTabChangeListener {

	private final Context context;

	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * An index in this list equals the tab's index in the TabHost, because addTab appends to both
	 * in the same call.
	 */
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost,
			ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		this.tabHost = tabHost;
		viewPager = pager;
		// Registers itself as the tab listener, the pager adapter and the pager's page listener.
		// The pager keeps only one page listener, so onPageSelected forwards selections on to the
		// activity.
		tabHost.setOnTabChangedListener(this);
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		TabWidget widget = tabHost.getTabWidget();
		// Descendant focus is blocked only during setCurrentTab and the earlier setting is
		// restored afterward, so a swipe that switches the tab does not move focus into the tab
		// widget.
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(
				ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// setCurrentTab calls back onTabChanged, which sets the pager to the position it already
		// shows.
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
		if (context instanceof ViewPager.OnPageChangeListener) {
			((ViewPager.OnPageChangeListener) context).onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void addTab(final String tag, final int label, final int icon,
			final Class<?> clss, Bundle args) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		View tabIndicator = LayoutInflater.from(this.context).inflate(
				R.layout.tab_indicator_holo, 
				tabHost.getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);
		ImageView iconView = (ImageView) tabIndicator
				.findViewById(R.id.icon);
		iconView.setImageResource(icon);
		spec.setIndicator(tabIndicator);
		// The tab content is only a zero-size placeholder; the pager shows the real page.
		spec.setContent(new EmptyTabContentFactory(context));
		TabInfo info = new TabInfo(clss, args);
		tabs.add(info);
		tabHost.addTab(spec);
		// notifyDataSetChanged makes the pager pick up the larger count from getCount.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		// A new fragment is created from the class name each time the pager asks, with the
		// arguments bundle that was passed to addTab.
		return Fragment.instantiate(context, info.tabClass.getName(),
				info.args);
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = tabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
	}

}
