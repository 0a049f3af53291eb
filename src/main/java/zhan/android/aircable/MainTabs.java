/*
 * Hosts the app's main sections either as five tabs run by TabManager or, when the layout has no
 * TabHost, as HomeFragment and TransportHistoryFragment placed directly into two containers. The
 * current tab tag is saved under "_main" and reselected on recreation, after stale home and
 * history fragments are removed. onResume restores the action bar selection, sets up or refreshes
 * the ad area, and shows a reward prompt as the transferred-file count grows. removeAds and
 * showMessage post their UI work through a Handler.
 */
package zhan.android.aircable;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import zhan.android.aircable.client.FileBrowserFragment;
import zhan.android.aircable.fragment.FtpHomeFragment;
import zhan.android.aircable.fragment.HelpFragment;
import zhan.android.aircable.fragment.TransportHistoryFragment;
import zhan.android.aircable.fragment.HomeFragment;
import zhan.android.common.AndroidUtils;

public class MainTabs extends BaseActivity implements AdBridge {

	TabHost tabHost;
	ImageView adCloseButton = null;
	LinearLayout adContainer;
	AdView adView = null;
	private String savedTabTag = null;
	TabManager tabManager;
	private Menu optionsMenu;
	private Handler handler = new Handler();

	/**
	 * Default value, replaced in onCreate when a non-blank value is read.
	 */
	int spendPoints = 120;

	/**
	 * Inflates tab_indicator with the label and icon, then registers the spec with TabManager
	 * under tagName, the tag onSaveInstanceState later saves.
	 */
	private void addTab(String tagName, int labelId, int iconId,
			Class<?> listClass) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagName);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.tab_indicator,
				tabHost.getTabWidget(), false);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText(labelId);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		iconView.setImageResource(iconId);
		tabSpec.setIndicator(view);
		tabManager.addTab(tabSpec, listClass);
	}

	@Override
	public final void removeAds() {
		// Persists _adRemoved, which onResume reads. The handler was created with the activity, so
		// the hiding runs on the main thread whichever thread calls this.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		preferences.edit().putBoolean("_adRemoved", true).commit();

		handler.post(new HideViewsRunnable(this));
	}

	@Override
	public final void showMessage(String message) {
		handler.post(new ShowDialogRunnable(this, message));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_main);
		Log.d("MAIN", "onCreate");
		// On recreation the home and history fragments are removed and the removal is applied at
		// once, so they are gone before the tabs or containers below add them again.
		if (savedInstanceState != null) {
			Log.d("MAIN", "doPreCreate");
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment f = fm.findFragmentByTag("home");
			if (f != null) {
				ft.remove(f);
			}
			f = fm.findFragmentByTag("hist");
			if (f != null) {
				ft.remove(f);
			}
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The tag saved under "_main" is used to reselect the tab once the tabs exist.
		if (savedInstanceState != null) {
			savedTabTag = savedInstanceState.getString("_main");
			Log.d("MAIN", "Tab:" + savedInstanceState.getString("_main"));
		}
		if (tabHost != null) {
			tabHost.setup();
			tabManager = new TabManager(this, tabHost);
			addTab("home", R.string.home_tab, R.drawable.tab_home,
					HomeFragment.class);
			addTab("client", R.string.ftp_client, R.drawable.tab_server,
					FtpHomeFragment.class);
			addTab("local", R.string.local_apps, R.drawable.tab_local,
					FileBrowserFragment.class);
			addTab("hist", R.string.history_tab, R.drawable.tab_history,
					TransportHistoryFragment.class);
			addTab("help", R.string.title_help, R.drawable.tab_help,
					HelpFragment.class);
			if (savedTabTag != null) {
				tabHost.setCurrentTabByTag(savedTabTag);
			}
		} else {
			// Layout without a TabHost: home is added, or replaces what the container holds;
			// history is added when absent and reattached when detached.
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			if (fm.findFragmentById(R.id.tab_content) == null) {
				ft.add(R.id.tab_content,
						Fragment.instantiate(this, HomeFragment.class
								.getName()), "home");
			} else {
				ft.replace(R.id.tab_content,
						Fragment.instantiate(this, HomeFragment.class
								.getName()), "home");
			}
			Fragment hist = getSupportFragmentManager().findFragmentByTag(
					"hist");
			if (hist == null) {
				ft.add(R.id.tab_content_history,
						Fragment.instantiate(this, TransportHistoryFragment.class
								.getName()), "hist");
			} else if (hist.isDetached()) {
				ft.attach(hist);
			}
			ft.disallowAddToBackStack().commit();
		}
		getSupportActionBar().setBackgroundDrawable(null);
		SpinnerAdapter adapter = ArrayAdapter.createFromResource(
				getSupportActionBar().getThemedContext(),
				R.array.settings_titles, R.layout.sherlock_spinner_item);
		((ArrayAdapter<CharSequence>) adapter)
				.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);

		adCloseButton = (ImageView) findViewById(R.id.ad_close);
		adContainer = (LinearLayout) findViewById(R.id.ad_container);
		cn.waps.b.a(this);

		String sp = cn.waps.b.b("spendPoints");
		// Only a non-blank value overrides 120; text that is not an integer makes parseInt throw
		// NumberFormatException.
		if (sp != null && !"".equals(sp.trim())) {
			spendPoints = Integer.parseInt(sp);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = true;

		// The menu key opens the itemMore entry when the menu captured in onCreateOptionsMenu or
		// onPrepareOptionsMenu has one; any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP
				&& optionsMenu != null
				&& optionsMenu.findItem(R.id.itemMore) != null) {
			optionsMenu.performIdentifierAction(R.id.itemMore, 0);
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}

		return consumed;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Restores the action bar item stored as key_nav_item_pos, defaulting to the first.
		getSupportActionBar().setSelectedNavigationItem(preferences.getInt("key_nav_item_pos", 0));
		setSupportProgressBarIndeterminateVisibility(false);
		// Outside the China region ads always load; inside it they load only until _adRemoved is
		// set. Once the container holds a child, later resumes instead run UrlCheckTask on the
		// package's update.json, and only while Wi-Fi or a hotspot is active.
		if (!AndroidUtils.isChinaRegion(this)
				|| !preferences.getBoolean("_adRemoved", false)) {
			if (adContainer.getChildCount() > 0) {
				if (AndroidUtils.isWifiOrHotspotActive(this)) {
					new UrlCheckTask(this).execute("http://updates.example/"
							+ getPackageName() + "/update.json");
				}
			} else {
				adView = new AdView(this, AdSize.b,
						"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				adContainer.addView(adView);
				adView.loadAd(new AdRequest());
				adView.a(new AdListener(this));
				adCloseButton.setOnClickListener(new AdClickListener(this));
			}
		}
		long ttlCount = preferences.getLong(
				"key_file_count", 0);
		int ttlAlertCount = preferences.getInt("key_alert_rate_count", 1);
		// The prompt fires when files divided by (stored count times 100) reaches the stored
		// count. For example, 250 files with the default 1 gives 2, so 3 is stored and the dialog
		// shows; with 3 stored it next fires at 900 files (900/300 = 3). Values written here are
		// at least 2, so the divisor stays above zero.
		int alertCount = (int) (ttlCount / (ttlAlertCount * 100));
		Log.d("MAIN", "fileCount:" + ttlCount +" alertCount:"+ttlAlertCount+" preCount:"+ alertCount);
		if (alertCount >= ttlAlertCount) {
			preferences.edit().putInt("key_alert_rate_count", ++alertCount).commit();
			new AlertDialog.Builder(this)
			.setTitle(R.string.action_display_ad)
			.setMessage(getString(R.string.action_reward_msg, ttlCount))
			.setPositiveButton(R.string.action_reward_ok, new MainTabsDialogListener(this))
			.setNegativeButton(android.R.string.cancel, null).create().show();
			preferences.edit().putBoolean("_asu", true).commit();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current tab, or the tag restored earlier when there is no TabHost, so onCreate
		// can reselect it.
		if (tabHost != null) {
			Log.d("MAIN", "save tab:" + tabHost.getCurrentTabTag());
			outState.putString("_main", tabHost.getCurrentTabTag());
		} else if (savedTabTag != null) {
			outState.putString("_main", savedTabTag);
		}
		super.onSaveInstanceState(outState);
	}
}
