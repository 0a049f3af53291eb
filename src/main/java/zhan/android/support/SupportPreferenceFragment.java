/*
 * Hosts preferences inside a support-library Fragment: it builds a PreferenceManager and inflates
 * preference XML through reflection, then binds the resulting PreferenceScreen to a plain
 * ListView. addPreferencesFromResource has to run before onCreateView, because the view binds only
 * a screen that already exists. findPreference returns null until a screen has been inflated.
 */
package zhan.android.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;

/**
 * A support-library Fragment showing a PreferenceScreen in a ListView; PreferenceManager's
 * constructor and inflateFromResource are hidden, so they are reached by reflection.
 */
public class SupportPreferenceFragment extends Fragment {
	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;

	public PreferenceManager getPreferenceManager() {
		if (preferenceManager == null) {
			try {
				Constructor<PreferenceManager> c = PreferenceManager.class
						.getDeclaredConstructor(Activity.class, int.class);
				c.setAccessible(true);
				// The manager is built lazily from the current activity and the int 100; any
				// reflection failure is rethrown unchecked.
				preferenceManager = c.newInstance(getActivity(), 100);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return preferenceManager;
	}

	public void addPreferencesFromResource(int preferencesResId) {
		try {
			// On the first call the root argument is null; later calls pass in the screen built so
			// far.
			preferenceScreen = (PreferenceScreen) PreferenceManager.class
					.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class)
					.invoke(getPreferenceManager(), getActivity(), preferencesResId, preferenceScreen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Preference findPreference(CharSequence key) {
		return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// Without a screen, the list is returned empty.
		if (preferenceScreen != null)
			preferenceScreen.bind(list);
		return list;
	}
}
