/*
 * Preference screen that validates port and root-directory edits and, while resumed, records the
 * key of every saved preference change. On pause it stops listening and, if anything changed,
 * broadcasts the list of keys under a properties-changed action.
 */
package zhan.android.aircable.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import zhan.android.aircable.R;
import zhan.android.common.AndroidUtils;
import zhan.android.support.SupportPreferenceFragment;

public final class SettingsFragment extends SupportPreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Reset in onResume and filled by onSharedPreferenceChanged; a key changed twice appears
	 * twice.
	 */
	public final ArrayList<String> changedKeys = new ArrayList<String>();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		addPreferencesFromResource(R.xml.ftp_settings);
		super.onCreate(savedInstanceState);
		findPreference("key_ftp_port")
				.setOnPreferenceChangeListener(this);
		findPreference("key_ftp_root")
				.setOnPreferenceChangeListener(this);
		findPreference("key_ftp_root").setOnPreferenceClickListener(this);
		findPreference("key_http_port")
				.setOnPreferenceChangeListener(this);
		findPreference("key_http_enable")
				.setOnPreferenceChangeListener(this);
	}

	@Override
	public final void onPause() {
		super.onPause();
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		// No broadcast is sent when nothing was saved during this visit; the ArrayList travels as
		// a Serializable extra.
		if (!changedKeys.isEmpty()) {
			Intent intent = new Intent(
					"zhan.aircable.android.FTPService.PROPERTIES_CHANGED");
			intent.putExtra("_FTP_PROPERTIES", changedKeys);
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false makes the preference framework discard the value, so a rejected edit is
		// never saved and never reaches changedKeys.
		boolean accepted = true;
		String key = preference.getKey();
		if ("key_ftp_port".equals(key)) {
			// Ports below 1024 and non-numeric values are refused.
			try {
				// Example: "8080" is accepted, "80" is refused as below 1024, and "abc" fails
				// parsing and is refused too.
				accepted = Integer.parseInt(newValue.toString()) < 1024 ? false
						: true;
			} catch (NumberFormatException e) {
				accepted = false;
			}
			if (!accepted) {
				Toast.makeText(getActivity(), R.string.ftp_port_not_avaliable,
						Toast.LENGTH_SHORT).show();
			}
		} else if ("key_ftp_root".equals(key)) {
			// The root must already exist; the path is not created here.
			accepted = new File(newValue.toString()).exists();
			if (!accepted) {
				Toast.makeText(getActivity(), R.string.ftp_home_not_avaliable,
						Toast.LENGTH_SHORT).show();
			}
		} else if ("key_http_port".equals(key)) {
			try {
				accepted = Integer.parseInt(newValue.toString()) < 1024 ? false
						: true;
			} catch (NumberFormatException e) {
				accepted = false;
			}
			if (!accepted) {
				Toast.makeText(getActivity(), R.string.ftp_port_not_avaliable,
						Toast.LENGTH_SHORT).show();
			}
		}
		return accepted;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		if ("key_ftp_root".equals(preference.getKey())) {
			String path = AndroidUtils.getStoragePath(getActivity());
			Log.i("sdcard:", path);
			((EditTextPreference) preference).getEditText().setText(path);
		}
		// Returning false leaves the click unconsumed so the framework's normal handling
		// continues.
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Starts a fresh list each time the screen comes back, so only changes made during this
		// visit are broadcast.
		changedKeys.clear();
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sp,
			String key) {
		changedKeys.add(key);
	}

}
