/*
 * Preference screen for the FTP server and the app links. It checks port and root-folder edits
 * before they are saved, and it handles clicks on rate, share and the root folder. It also records
 * every preference key changed while the screen is in front. onResume clears that list and
 * registers for change callbacks. onPause unregisters and, if anything changed, broadcasts
 * PROPERTIES_CHANGED with the key list in _FTP_PROPERTIES.
 */
package zhan.android.aircable;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;

import zhan.android.common.AndroidUtils;

public class SettingActivity extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Keys changed since the last onResume, added once per change so the same key can appear more
	 * than once. It is sent through the Serializable overload of putExtra.
	 */
	public final ArrayList<String> changedKeys = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getSupportActionBar().setIcon(R.drawable.ic_contact);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The preferences must be inflated before the findPreference calls below, or those lookups
		// return null.
		addPreferencesFromResource(R.layout.preferences);

		findPreference("key_rate_app").setOnPreferenceClickListener(this);
		findPreference("key_share_app").setOnPreferenceClickListener(this);
		findPreference("key_ftp_port").setOnPreferenceChangeListener(this);
		findPreference("key_ftp_root").setOnPreferenceChangeListener(this);
		// key_ftp_root has both listeners: a click fills in the editor text, and a change checks
		// the path.
		findPreference("key_ftp_root").setOnPreferenceClickListener(this);

		// Shows the installed versionName as the summary of key_app_name; if the lookup fails, the
		// summary is left as it was.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			findPreference("key_app_name").setSummary(packageInfo.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		// When no key changed, nothing is broadcast.
		if (!changedKeys.isEmpty()) {
			final Intent intent = new Intent("zhan.aircable.android.FTPService.PROPERTIES_CHANGED");
			intent.putExtra("_FTP_PROPERTIES", changedKeys);
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Keys other than port and root are always accepted. Returning false rejects the new
		// value, so it is not stored.
		boolean goodValue = true;
		final String key = preference.getKey();

		if ("key_ftp_port".equals(key)) {
			try {
				final int port = Integer.parseInt(newValue.toString());
				// For example, 21 is rejected and 2121 accepted; text such as "abc" fails to parse
				// and is rejected as well.
				goodValue = port >= 1024;
			} catch (final NumberFormatException e) {
				goodValue = false;
			}

			if (!goodValue) {
				Toast.makeText(this, R.string.pref_toast_port_exception, Toast.LENGTH_SHORT).show();
			}
		} else if ("key_ftp_root".equals(key)) {
			final String rootPath = newValue.toString();
			final File root = new File(rootPath);
			// The root is accepted whenever File.exists() is true for the entered path.
			goodValue = root.exists();

			if (!goodValue) {
				Toast.makeText(this, R.string.pref_toast_root_not_exist, Toast.LENGTH_SHORT).show();
			}
		}

		return goodValue;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("key_rate_app".equals(preference.getKey())) {
			String appPage = "market://details?id=" + getPackageName();
			try {
				ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				if ("amazon".equals(info.metaData.getString("UMENG_CHANNEL"))) {
					appPage = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName();
				}

				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPage));
				startActivity(intent);
			} catch (final NameNotFoundException e) {
				e.printStackTrace();
			} catch (final ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if ("key_share_app".equals(preference.getKey())) {
			final Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_msg));
			// Shares share_msg as plain text through a chooser titled share_subject.
			startActivity(Intent.createChooser(i, this.getString(R.string.share_subject)));
		} else if ("key_ftp_root".equals(preference.getKey())) {
			// Sets the root editor's text to the storage path returned by
			// AndroidUtils.getStoragePath and logs it.
			String sdPath = AndroidUtils.getStoragePath(this);
			Log.i("sdcard:", sdPath);
			((EditTextPreference) preference).getEditText().setText(sdPath);
		}

		// Returning false does not mark the click as consumed.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		changedKeys.clear();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Appends on every change, so a key edited twice is listed twice in the broadcast.
		changedKeys.add(key);
	}
}
