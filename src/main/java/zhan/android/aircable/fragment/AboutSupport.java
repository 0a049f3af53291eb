/*
 * Shows the application name and its version name in a single TextView that fills the screen.
 */
package zhan.android.aircable.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import zhan.android.aircable.R;

/**
 * Shows the application's name and version.
 */
public class AboutSupport extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the package lookup fails, the version stays empty and only the name and a trailing
		// space are shown.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView text = new TextView(this);
		text.setText(getString(R.string.app_name) + " " + version);
		setContentView(text);
	}
}
