/*
 * Keeps one fragment per tab inside the fragment_holder container of a FragmentActivity. addTab
 * records each TabSpec's tag and fragment class and gives the tab an empty content view, so the
 * TabHost only drives selection. onTabChanged then detaches the previous tab's fragment and
 * attaches the selected one, creating it first if needed, in one transaction. Tabs must be added
 * through addTab so their tag is in the map before they can be selected.
 */
package zhan.android.aircable;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * Swaps the fragment shown in the container whenever the selected tab changes.
 */
public final class TabManager implements TabHost.OnTabChangeListener {
	private final FragmentActivity activity;

	private final TabHost tabHost;

	private final int containerId;

	/**
	 * Maps each tag to its TabInfo; adding a tag again replaces the earlier entry.
	 */
	private final HashMap<String, TabInfo> tabsByTag = new HashMap<String, TabInfo>();

	/**
	 * The tab whose fragment is attached; it is null until the first onTabChanged.
	 */
	TabInfo currentTab;

	public TabManager(FragmentActivity activity, TabHost tabHost) {
		this.activity = activity;
		this.tabHost = tabHost;
		containerId = R.id.fragment_holder;

		this.tabHost.setOnTabChangedListener(this);
	}

	public final void addTab(final TabHost.TabSpec spec, final Class<?> clss) {
		// Attach a Tab view factory to the spec
		spec.setContent(new zhan.android.aircable.client.EmptyTabContentFactory(this.activity));
		final String name = spec.getTag();
		final TabInfo info = new TabInfo(name, clss);

		// A fragment for this tag may be left over from an earlier instance
		// (e.g. after an orientation change); detach it so it is not shown twice.
		final Fragment existingFragment = activity.getSupportFragmentManager().findFragmentByTag(name);
		if (existingFragment != null && !existingFragment.isDetached()) {
			final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.detach(existingFragment);
			ft.commit();
		}
		tabsByTag.put(name, info);
		// tabHost.addTab can select this tab and call onTabChanged, which is why the map entry is
		// stored first.
		tabHost.addTab(spec);
	}

	@Override
	public final void onTabChanged(String tabId) {
		final TabInfo newTab = tabsByTag.get(tabId);
		// Reselecting the current tab does nothing. An unknown tag maps to null, which detaches
		// the old fragment and shows none.
		if (currentTab != newTab) {
			final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

			if (currentTab != null) {
				final Fragment currentFragment = activity.getSupportFragmentManager().findFragmentByTag(currentTab.tag);
				if (currentFragment != null) {
					ft.detach(currentFragment);
				}
			}
			if (newTab != null) {
				Fragment newFragment = activity.getSupportFragmentManager().findFragmentByTag(newTab.tag);
				if (newFragment == null) {
					// Created on first selection and added under the tab's tag, so later lookups
					// by that tag find it.
					newFragment = Fragment.instantiate(activity, newTab.clss.getName(), newTab.args);
					ft.add(containerId, newFragment, newTab.tag);
				} else {
					// Detach keeps the fragment instance in the manager, so attach restores it
					// without creating a new one.
					ft.attach(newFragment);
				}
				ft.show(newFragment);
			}
			currentTab = newTab;
			ft.commit();
			// Runs the commit at once so the fragment's views exist before the tab change returns.
			activity.getSupportFragmentManager().executePendingTransactions();
		}
	}
}
