/*
 * Activity whose only content is a SettingsFragment, added to the content area on the first
 * creation.
 */
package zhan.android.aircable.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Hosts one SettingsFragment that fills the content view.
 */
public class SettingSupport extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager manager = getSupportFragmentManager();
		// A recreated activity gets its fragment restored by the manager, so this check prevents a
		// duplicate.
		if (manager.findFragmentById(android.R.id.content) == null)
			manager.beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
	}
}
