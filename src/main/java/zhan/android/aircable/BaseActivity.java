/*
 * Hosts the app's shared screen logic: onCreate registers a status receiver, starts and binds the
 * FTP and HTTP services, binds the transfer service, and seeds the FTP root preference; onDestroy
 * undoes this. The package-private server callbacks take the serverStarted flag, the network state
 * and the home fragment to decide what the UI shows. The flag also decides two other things:
 * whether onStop posts a notification with the server address, and whether onDestroy stops the
 * services and the hotspot or leaves them running. A screen-bright wake lock is held between
 * onResume and onPause.
 */
package zhan.android.aircable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.Window;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import zhan.android.aircable.fragment.HomeFragment;
import zhan.android.aircable.fragment.TransportHistoryFragment;
import zhan.android.aircable.history.HistoryDatabase;
import zhan.android.common.AndroidUtils;
import zhan.android.common.WifiAdmin;
import zhan.android.common.service.FTPService;
import zhan.android.common.service.HttpService;
import zhan.android.common.service.TransferService;
import zhan.net.DeviceInfo;

/**
 * Each subclass gets this service and receiver wiring, and it is the click and action-bar
 * navigation listener.
 */
public class BaseActivity extends SherlockFragmentActivity implements
		OnClickListener, OnNavigationListener {

	/**
	 * Service references are null until the matching connection, built with this activity, assigns
	 * them; every use checks for null first.
	 */
	protected FTPService ftpService;
	protected HttpService httpService;
	protected TransferService transferService;
	private BaseReceiver statusReceiver;
	private WakeLock wakeLock;
	WifiAdmin hotspotManager = null;
	/**
	 * True while the FTP server reports running; onStop and onDestroy both branch on it.
	 */
	boolean serverStarted = false;

	ProgressDialog progressDialog;

	/**
	 * Each connection object receives this activity so it can fill in the protected service fields
	 * above.
	 */
	private ServiceConnection ftpConnection = new FtpServiceConnection(this);
	private ServiceConnection httpConnection = new HttpServiceConnection(this);
	private ServiceConnection transferConnection = new DownloadConnection(this);

	/**
	 * The home fragment is found by layout id in landscape and by the tag "home" in portrait. It
	 * returns null when neither is present, which is why every caller checks for null and for a
	 * detached fragment.
	 */
	private HomeFragment getHomeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		HomeFragment hf;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hf = (HomeFragment) fm.findFragmentById(R.id.home_fragment);
		} else {
			hf = (HomeFragment) fm.findFragmentByTag("home");
		}
		return hf;
	}

	/**
	 * Package-private so the receiver and connection objects in this package can report events.
	 * Without Wi-Fi or hotspot, stopServices both stops the services and shows the no-network
	 * state; otherwise only the stopped state is shown.
	 */
	void onServerStopped() {
		serverStarted = false;
		if (!AndroidUtils.isWifiOrHotspotActive(this)) {
			stopServices();
		} else {
			HomeFragment hf = getHomeFragment();
			if (hf != null && !hf.isDetached()) {
				hf.showServerStopped();
			}
		}
	}

	/**
	 * Besides updating the UI, this clears notification 0, the same id onStart cancels, because
	 * the server is running again with the screen in view.
	 */
	void onServerStarted() {
		serverStarted = true;
		if (!AndroidUtils.isWifiOrHotspotActive(this)) {
			stopServices();
		} else {
			HomeFragment hf = getHomeFragment();
			Log.d("BaseActivity", "onServerStarted");
			if (hf != null && !hf.isDetached()) {
				hf.showServerRunning();
			}
			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNM.cancel(0);
		}
	}

	/**
	 * A transfer can change free space, so only the storage info on the home fragment is
	 * refreshed.
	 */
	void onTransferStatusChanged() {
		HomeFragment hf = getHomeFragment();
		if (hf != null && !hf.isDetached()) {
			hf.updateStorageInfo();
		}
	}

	/**
	 * Same lookup rule as getHomeFragment: by id in landscape, by the tag "hist" in portrait, null
	 * if absent.
	 */
	public final TransportHistoryFragment getHistoryFragment() {
		FragmentManager fm = getSupportFragmentManager();
		TransportHistoryFragment hf;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hf = (TransportHistoryFragment) fm
					.findFragmentById(R.id.history_fragment);
		} else {
			hf = (TransportHistoryFragment) fm.findFragmentByTag("hist");
		}
		return hf;
	}

	/**
	 * The address is refreshed before the services start, so the fragment shows the current
	 * address. startService on a service that is already running only delivers a new start
	 * request.
	 */
	public final void startServices() {
		HomeFragment hf = getHomeFragment();
		if (hf != null && !hf.isDetached()) {
			hf.updateAddress();
		}
		final Intent ftpIntent = new Intent(BaseActivity.this, FTPService.class);
		startService(ftpIntent);
		final Intent httpIntent = new Intent(BaseActivity.this, HttpService.class);
		startService(httpIntent);
	}

	public final void stopServices() {
		HomeFragment hf = getHomeFragment();

		if (hf != null && !hf.isDetached()) {
			hf.showNoNetwork();
		}
		final Intent ftpIntent = new Intent(BaseActivity.this, FTPService.class);
		stopService(ftpIntent);
		final Intent httpIntent = new Intent(BaseActivity.this,
				HttpService.class);
		stopService(httpIntent);
	}

	/**
	 * View ids are compared with string resource ids, so the clickable views must be given those
	 * ids. For example, a view whose id is R.string.title_open_wifi calls showDialog(1), which
	 * onCreateDialog builds as the hotspot prompt.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.string.title_open_wifi: // Dialog prompt
			Log.v("BaseActivity", "title_open_wifi");
			showDialog(1);
			break;
		case R.string.title_open_service:
			// Open service
			Log.v("BaseActivity", "title_open_service");
			if (this.ftpService != null) {
				ftpService.startServer();
			}
			if (this.httpService != null) {
				httpService.startServerIfEnabled();
			}
			break;
		case R.string.ftp_text_stop:
			// Close server
			if (this.ftpService != null) {
				ftpService.stopServer();
			}
			if (this.httpService != null) {
				httpService.stopServer();
			}
			break;
		default: {
			Log.v("BaseActivity", "default");
			// The default branch opens Wi-Fi settings only when Wi-Fi or hotspot is already
			// active; otherwise the click does nothing.
			if (AndroidUtils.isWifiOrHotspotActive(this)) {
				intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("zhan.aircable.android.FTPService.CLOSED");
		filter.addAction("zhan.aircable.android.FTPService.STARTED");
		filter.addAction("zhan.aircable.android.FTPService.TRANSFERED");
		filter.addAction("zhan.aircable.android.FTPService.TRANSFERING");
		filter.addAction("zhan.android.transfer.METADATA_READY_ACTION");
		filter.addAction("zhan.android.transfer.DONE_ACTION");
		filter.addAction("zhan.aircable.android.FTPService.HOTSPOT_OPENED");
		filter.addAction("zhan.aircable.android.FTPService.COMMAND_COMPLETED");
		// The receiver is registered before the services are started, so their start broadcasts
		// are not missed; onDestroy unregisters it last.
		statusReceiver = new BaseReceiver(this);
		registerReceiver(statusReceiver, filter);

		// Get WifiAdmin
		hotspotManager = WifiAdmin.getInstance(this);

		// The transfer service is only bound here, not started, so it runs while bound. The FTP
		// and HTTP services are started and then bound, so they keep running after onDestroy
		// unbinds them, until stopService is called.
		bindService(new Intent(BaseActivity.this, TransferService.class),
				transferConnection, Context.BIND_AUTO_CREATE);
		final Intent ftpIntent = new Intent(BaseActivity.this, FTPService.class);
		startService(ftpIntent);
		bindService(ftpIntent, ftpConnection, Context.BIND_AUTO_CREATE);

		final Intent httpIntent = new Intent(BaseActivity.this,
				HttpService.class);
		startService(httpIntent);
		bindService(httpIntent, httpConnection, Context.BIND_AUTO_CREATE);

		// The static list is replaced on each onCreate, so it always holds exactly this device's
		// model.
		DeviceInfo.models = new ArrayList<String>();
		DeviceInfo.models.add(android.os.Build.MODEL);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The FTP root is only seeded when no value is saved. It uses the app storage path if that
		// directory exists and falls back to the external storage directory, so a user-chosen root
		// is never overwritten.
		if (sp.getString("key_ftp_root", null) == null) {
			String sdcard = AndroidUtils.getStoragePath(this);
			Log.i("sdcard:", sdcard);
			if (new File(sdcard).exists()) {
				sp.edit()
						.putString("key_ftp_root", sdcard).commit();
			} else {
				sp.edit()
						.putString("key_ftp_root",
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()).commit();
			}
		}
		// Window features must be requested before any content view is set, so subclasses need to
		// set their layout after calling super.onCreate.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		cn.waps.b.a(this);
	}

	@Override
	protected void onDestroy() {
		// Stop services
		unbindService(httpConnection);
		unbindService(ftpConnection);
		unbindService(transferConnection);
		// When the server is running, services and hotspot stay up after the activity is
		// destroyed; onStop has already posted the notification for that case.
		if (!serverStarted) {
			Log.d("BaseActivity", "Stop services");
			final Intent ftpIntent = new Intent(this, FTPService.class);
			stopService(ftpIntent);
			final Intent httpIntent = new Intent(this, HttpService.class);
			stopService(httpIntent);
			// To turn the access point off, a configuration is rebuilt from the current SSID and
			// the saved password (or the default password resource), and enableWifiAp is passed
			// false.
			if (hotspotManager.isWifiApEnabled()) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				String pwd = prefs.getString(
						"hotspot_password",
						getString(R.string.hotspot_default_password));
				WifiConfiguration conf = hotspotManager
						.createConfiguration(hotspotManager.getWifiApSsid(),
								pwd, "ap");
				hotspotManager.enableWifiAp(conf, false);
			}
		}

		HistoryDatabase.getInstance(this).close();
		cn.waps.b.a(this).d();

		unregisterReceiver(statusReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onNavigationItemSelected(int pos, long id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		final Editor e = prefs.edit();
		e.putInt("key_nav_item_pos", pos);
		boolean flag = false;
		switch (pos) {
		case 0:
			e.putBoolean("key_auto_open_file", true);
			e.putBoolean("key_tran_notify_flag", true);
			flag = true;
			break;
		case 1:
			e.putBoolean("key_auto_open_file", false);
			e.putBoolean("key_tran_notify_flag", false);
			flag = true;
			break;
		default:
			break;
		}
		if (flag) {
			e.commit();
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			String url = "market://details?id=" + getPackageName();
			try {
				ApplicationInfo ai = this.getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				String channel = ai.metaData.getString("UMENG_CHANNEL");
				if ("amazon".equals(channel)) {
					url = "http://www.amazon.com/gp/mas/dl/android?p="
							+ getPackageName();
				}

				Intent i = new Intent(Intent.ACTION_VIEW);

				i.setData(Uri.parse(url));
				startActivity(i);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			// hotspot dialog
			HotspotDialogListener listener = new HotspotDialogListener(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_open_hotspot)
					.setMessage(R.string.hotspot_dialog_prompt)
					.setPositiveButton(R.string.title_open_wifi, listener)
					.setNegativeButton(R.string.title_cancel, listener);
			dialog = builder.create();
			break;
		case 2:
			DialogInterface.OnClickListener emptyDialogLsn = new EmptyDialogListener(
					this);

			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.connect_net_prompt_title)
					.setMessage(R.string.connect_net_prompt_content)
					.setPositiveButton(android.R.string.ok, emptyDialogLsn)
					.setNegativeButton(android.R.string.cancel,
							null);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		// set wakelock
		if (wakeLock == null) {
			// lazy loading: first call, create wakeLock via PowerManager.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this
					.getClass().getPackage().getName());
			wakeLock.acquire();
		}

		// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// release wakeLock
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		// Notification 0 is cleared whenever the activity becomes visible.
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(0);
		super.onStart();

	}

	@Override
	protected void onStop() {
		// Only a running server gets a notification. It shows the device IP and the saved FTP port
		// (2121 if unset), opens MainTabs, and carries a close action string.
		if (serverStarted) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			Intent notificationIntent = new Intent(this, MainTabs.class);
			AndroidUtils.createNotification(
					this,
					getString(R.string.ftpserver_name),
					getString(R.string.ftpserver_name),
					String.format(Locale.US, getString(R.string.ftpserver_url),
							AndroidUtils.getDeviceIp(this),
							prefs.getInt("key_ftp_port", 2121)),
					notificationIntent, "zhan.aircable.android.Service.CLOSE");
		}
		super.onStop();
	}
}
