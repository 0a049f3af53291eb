package zhan.android.aircable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import zhan.android.aircable.fragment.SettingSupport;
import zhan.android.aircable.client.FileListSupport;
import zhan.android.common.AndroidUtils;
import zhan.android.common.ClipboardUtils;
import zhan.android.common.WifiAdmin;
import zhan.android.common.service.FTPService;
import zhan.android.common.service.TransferService;
import zhan.net.FileUtils;
import zhan.net.DeviceInfo;

public class MainActivity extends SherlockActivity implements OnClickListener, OnNavigationListener {

	final static String TAG = "MainActivity";
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, which builds the Wi-Fi request
	 * dialog or the retry dialog from them.
	 */
	private static final int DIALOG_WIFI_REQUEST = 1;
	private static final int DIALOG_RETRY = 2;

	WifiAdmin hotspotManager = null;

	Button toggleButton;

	private PowerManager.WakeLock wakeLock;
	private MainReceiver statusReceiver;
	ProgressDialog progressDialog;
	private TextView addressText;
	TextView statusText;
	/**
	 * Last path given to processFile, stored before the state check so it holds that path whatever
	 * flag the check returns.
	 */
	String pendingFilePath;
	private TextView storageInfoText;
	/**
	 * Set by every onClick; the next updateServiceButton or onServiceClosed that finds Wi-Fi or a
	 * hotspot active shows one connected toast and clears it.
	 */
	boolean showStartToast;
	protected FTPService ftpService;
	protected TransferService transferService;
	/**
	 * Set true by any bindService call on this activity, including the TransferService binding in
	 * onCreate, and false by any unbindService call; checked before unbinding ftpConnection
	 * because unbinding a connection that is not bound throws IllegalArgumentException.
	 */
	private boolean serviceBound;

	private ServiceConnection ftpConnection = new MainServiceConnection(this);
	private ServiceConnection transferConnection = new UpdateServiceConnection(
			this);

	/**
	 * Shows total and available space only while external storage is mounted; otherwise the view
	 * keeps its previous state and visibility. Each size is a block count times the block size,
	 * e.g. 1000 blocks of 4096 bytes give 4096000 bytes before FileUtils.formatSize renders them.
	 */
	final void updateStorageInfo() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long total = stat.getBlockCount() * blockSize;
			long avail = stat.getAvailableBlocks() * blockSize;
			String info = String.format(getString(R.string.storage_info),
					FileUtils.formatSize(total), FileUtils.formatSize(avail));
			storageInfoText.setVisibility(View.VISIBLE);
			storageInfoText.setText(info);
		}
	}

	final void openFolder(String filePath) {
		// Passes the parent directory of the file, not the file itself, to the file list under the
		// "_path" extra.
		startActivity(new Intent(this, FileListSupport.class).putExtra("_path", new File(filePath).getParent()));
	}

	final void processFile(String filePath) {
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification whose id is the path's hashCode before the file is checked.
		mgr.cancel(filePath.hashCode());
		pendingFilePath = filePath;
		// Flag 1 gives a folders-not-supported toast; 2 and 3 each give their own toast plus the
		// retry dialog; any other value does nothing here.
		int flag = ClipboardUtils.checkFileState(this, filePath);
		switch (flag) {
		case 1:
			Toast.makeText(this, R.string.not_supported_folders,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, R.string.not_found_match_apk,
					Toast.LENGTH_LONG).show();
			showDialog(DIALOG_RETRY);
			break;
		case 3:
			Toast.makeText(this, R.string.not_found_app, Toast.LENGTH_LONG)
					.show();
			showDialog(DIALOG_RETRY);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads title, url and desc from the object under the language_country key, e.g. "zh_CN", and
	 * falls back to the top-level fields when that key is absent. The version number is always
	 * read from the top-level "verionCode". The dialog appears only when that number exceeds the
	 * installed versionCode, e.g. 6 over 5. If the package lookup fails, the installed code stays
	 * 0, so any positive update code shows it. A missing field throws JSONException to the caller;
	 * null input does nothing.
	 */
	final void showNewerVersionDialog(final JSONObject json) throws JSONException {
		if (json != null) {
			Locale locale = getResources().getConfiguration().locale;
			String lang = locale.getLanguage(), country = locale.getCountry();
			String lc = new StringBuilder(lang).append("_").append(country)
					.toString();
			Log.d(TAG, lc);
			int verionCode = 0;
			try {
				verionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			JSONObject current = json.optJSONObject(lc);
			if (current == null) {
				current = json;
			}
			String title = current.getString("title");
			final String url = current.getString("url");
			final String desc = current.getString("desc");
			final int updateCode = json.getInt("verionCode");
			if (updateCode > verionCode) {
				AlertDialog dialog = AndroidUtils.createAlertDialog(this,
						title, desc, new UpdateDownloadListener(this, url,
								title));
				dialog.show();
			}
		}
	}

	final void openFile(final String filePath) {
		// .apk paths go through processFile. Any other file gets a dialog whose OK and negative
		// buttons hand the path to MainFileClickListener and MainFolderClickListener.
		if (filePath.endsWith(".apk")) {
			processFile(filePath);
		} else {
			// Takes whichever of '/' or '\\' comes last, so both separator styles work; with
			// neither, fileName stays null and the dialog has no title.
			int sep = Math.max(filePath.lastIndexOf('/'),
					filePath.lastIndexOf('\\'));
			String fileName = null;
			if (sep != -1) {
				fileName = filePath.substring(sep + 1);
			}
			// Use an icon named after the file extension when one exists
			String iconName = null;
			// For "/sdcard/Docs/report.pdf" the name is "report.pdf" and the icon is "ic_pdf" if a
			// drawable with that name exists (id not 0). Otherwise "ic_document" is used, which
			// also covers names without a dot.
			if (fileName != null) {
				int dot = fileName.lastIndexOf('.');
				String ext = null;
				if (dot != -1) {
					ext = fileName.substring(dot + 1);
				}
				if (ext != null) {
					iconName = "ic_" + ext;
					if (AndroidUtils.getDrawableId(this, iconName) == 0) {
						iconName = null;
					}
				}
			}
			if (iconName == null) {
				iconName = "ic_document";
			}
			new AlertDialog.Builder(this).setTitle(fileName)
					.setMessage(R.string.open_file_prompt)
					.setIcon(AndroidUtils.getDrawableId(this, iconName))
					.setPositiveButton(android.R.string.ok,
							new MainFileClickListener(this, filePath))
					.setNeutralButton(android.R.string.cancel, null)
					.setNegativeButton(R.string.downloading_file,
							new MainFolderClickListener(this, filePath))
					.create().show();
		}
	}

	/**
	 * Returns null when update.json is absent from the app data directory, and
	 * showNewerVersionDialog treats null as nothing to show; malformed content throws
	 * JSONException.
	 */
	final JSONObject loadUpdateJson() throws JSONException {
		File appDir = AndroidUtils.getAppDataDir(this, null);
		File file = new File(appDir, "update.json");
		JSONObject json = null;
		if (file.exists()) {
			String str = FileUtils.readFile(file);
			json = new JSONObject(str);
		}
		return json;
	}

	/**
	 * Shows the whole file content as the dialog message; a missing path gets the
	 * folders-not-supported toast.
	 */
	private void showTextFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			String content = FileUtils.readFile(file);
			new AlertDialog.Builder(this).setTitle(file.getName())
					.setMessage(content)
					.setPositiveButton(android.R.string.ok, null).show();
		} else {
			Toast.makeText(this, R.string.not_supported_folders,
					Toast.LENGTH_LONG).show();
		}
	}

	final void updateServiceButton() {
		// With no Wi-Fi or hotspot this falls back to the full stopped state; otherwise the button
		// switches to stop-server.
		if (!AndroidUtils.isWifiOrHotspotActive(this)) {
			showServiceStopped();
		} else {
			toggleButton.setText(R.string.title_close_service);
			// The view id doubles as the button's state, because onClick switches on it; text, id
			// and icon must therefore change together.
			toggleButton.setId(R.string.title_close_service);

			Drawable d = getResources().getDrawable(R.drawable.ic_stop);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			toggleButton.setCompoundDrawables(d, null, null, null);
			if (showStartToast) {
				Toast.makeText(this, R.string.wifi_connected, Toast.LENGTH_SHORT)
						.show();
				showStartToast = false;
			}
		}
	}

	final void refreshServerInfo() {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		int port = settings.getInt("key_ftp_port", 2121);
		String urlStr = String
				.format("ftp://%s:%d", AndroidUtils.getDeviceIp(this), port);
		statusText.setText(urlStr);

		// Hotspot mode shows the hotspot SSID and the stored password, or the default password
		// string when none is stored; station mode shows only the joined network's SSID.
		if (AndroidUtils.isWifiApEnabled(this)) {
			final String ssid = AndroidUtils.getWifiApSsid(this);
			final String pwd = settings.getString("hotspot_password",
					getString(R.string.default_password));
			addressText.setText(String.format(getString(R.string.wifi_hotspot_address), ssid, pwd));
		} else {
			String ssid = AndroidUtils.getWifiSsid(this);
			addressText.setText(String.format(getString(R.string.wifi_station_address), ssid));
		}
		// Once the service is connected, a stopped server is started and a running one only
		// updates the button. Before connection the service is bound with BIND_AUTO_CREATE, which
		// creates it if needed.
		if (ftpService != null) {
			if (ftpService.isServerStopped()) {
				startService(new Intent(this, FTPService.class));
			} else {
				updateServiceButton();
			}
		} else {
			bindService(new Intent(this, FTPService.class), ftpConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	final void onServiceClosed() {
		// Moves the button to start-server and the status to idle while a network is still active;
		// with none, the full stopped state is shown instead.
		if (!AndroidUtils.isWifiOrHotspotActive(this)) {
			showServiceStopped();
		} else {
			toggleButton.setText(R.string.title_open_service);
			toggleButton.setId(R.string.title_open_service);
			Drawable d = getResources().getDrawable(R.drawable.ic_start);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			toggleButton.setCompoundDrawables(d, null, null, null);
			statusText.setText(R.string.service_idle);
			if (showStartToast) {
				Toast.makeText(this, R.string.wifi_connected, Toast.LENGTH_SHORT).show();
				showStartToast = false;
			}
		}
	}

	/**
	 * Puts the button in the open-Wi-Fi state and blanks the SSID in the address text. It then
	 * stops the FTP service if it is running and unbinds it if bound.
	 */
	final void showServiceStopped() {
		statusText.setText(R.string.service_stopped);
		toggleButton.setText(R.string.title_open_wifi);
		toggleButton.setId(R.string.title_open_wifi);
		Drawable d = getResources().getDrawable(R.drawable.ic_wifi);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		toggleButton.setCompoundDrawables(d, null, null, null);
		addressText.setText(String.format(getString(R.string.wifi_station_address), ""));
		if (ftpService != null && !ftpService.isServerStopped()) {
			Intent intent = new Intent(this, FTPService.class);
			Log.v(TAG, "title_close_service");
			stopService(intent);
		}
		if (serviceBound) {
			unbindService(ftpConnection);
		}
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		// The flag is set whatever super returns, so it is true even when the bind itself fails.
		boolean b = super.bindService(service, conn, flags);
		serviceBound = true;
		return b;
	}

	@Override
	public void onClick(View view) {
		showStartToast = true;
		final Intent intent = new Intent(this, FTPService.class);
		switch (view.getId()) {
		case R.string.title_open_service:
			Log.v(TAG, "title_open_service");
			this.bindService(intent, ftpConnection, Context.BIND_AUTO_CREATE);
			break;
		case R.string.title_close_service:
			Log.v(TAG, "title_close_service");
			this.stopService(intent);
			if (serviceBound) {
				unbindService(ftpConnection);
			}
			break;
		case R.string.title_open_wifi:
			Log.v(TAG, "title_open_wifi");
			this.showDialog(DIALOG_WIFI_REQUEST);
			break;
		default:
			Log.v(TAG, "default");
			if (AndroidUtils.isWifiOrHotspotActive(this)) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.main);
		hotspotManager = WifiAdmin.getInstance(this);

		statusText = (TextView) findViewById(R.id.status_text);
		storageInfoText = (TextView) findViewById(R.id.storage_info);
		toggleButton = (Button) findViewById(R.id.toggle_button);
		addressText = (TextView) findViewById(R.id.address_view);
		toggleButton.setOnClickListener(this);
		findViewById(R.id.service_button).setVisibility(View.GONE);
		findViewById(R.id.ftp_button).setVisibility(View.GONE);
		findViewById(R.id.http_button).setVisibility(View.GONE);

		// TransferService is bound here and unbound only in onDestroy, so it stays bound across
		// onStart and onStop.
		this.bindService(new Intent(this, TransferService.class),
				transferConnection, Context.BIND_AUTO_CREATE);
		String country = getResources().getConfiguration().locale.getCountry();
		if ("CN".equals(country) || "TW".equals(country)) {
		} else if ("HK".equals(country)) {
		} else {
		}
		try {
			// A stored update.json can show the update dialog at launch; parse errors are only
			// logged.
			showNewerVersionDialog(loadUpdateJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Replaces DeviceInfo.models with a new list holding only this device's model.
		DeviceInfo.models = new ArrayList<String>();
		DeviceInfo.models.add(Build.MODEL);
		android.content.SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// On first run the FTP root is chosen: the storage path from AndroidUtils, or the external
		// storage directory when that path does not exist. It is saved so later launches reuse it.
		String root = settings.getString("key_ftp_root", null);
		if (root == null) {
			root = AndroidUtils.getStoragePath(this);
			Log.i("sdcard:", root);
			if (!new File(root).exists()) {
				root = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			} 
			settings.edit().putString("key_ftp_root", root).commit();
		}
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(null);
		// The action bar list shows settings_titles, and choosing an entry calls
		// onNavigationItemSelected.
		SpinnerAdapter adapter = ArrayAdapter.createFromResource(
				getSupportActionBar().getThemedContext(),
				R.array.settings_titles, R.layout.sherlock_spinner_item);
		((ArrayAdapter<CharSequence>) adapter)
				.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_WIFI_REQUEST:
			MainDialogClickListener dialogClickListener = new MainDialogClickListener(
					this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog ad = builder
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.wifi_request_title)
					.setMessage(R.string.wifi_request_message)
					.setPositiveButton(R.string.title_open_wifi,
							dialogClickListener)
					.setNegativeButton(R.string.wifi_exit, dialogClickListener)
					.create();
			dialog = ad;
			break;
		case DIALOG_RETRY:

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			AlertDialog rd = builder2
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.downloading_file)
					.setMessage(R.string.download_fail)
					.setPositiveButton(android.R.string.ok,
							new MainRetryListener(this)).setNegativeButton(android.R.string.cancel, null)
					.create();
			dialog = rd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Disconnect from the transfer service
		unbindService(transferConnection);
		// We lose our wake lock
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// if the wifiAP was enabled
		if (ftpService != null && ftpService.isServerStopped()) {
			if (hotspotManager.isWifiApEnabled()) {
				final SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(this);
				final String pwd = settings.getString("hotspot_password",
						getString(R.string.default_password));
				hotspotManager.enableWifiAp(
						hotspotManager.createConfiguration(
								hotspotManager.getWifiApSsid(), pwd, "ap"), false);
			}
		}
		// Finally we call the superclass onDestroy method
		super.onDestroy();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				this).edit();
		// Position 0 turns auto-open and transfer notifications on; position 1 turns both off.
		// Both puts use one editor, so the chained commit saves both. Other positions write
		// nothing and return false.
		switch(itemPosition) {
		case 0:
			e.putBoolean("key_auto_open_file", true);
			e.putBoolean("key_tran_notify_flag", true).commit();
			return true;
		case 1:
			e.putBoolean("key_auto_open_file", false);
			e.putBoolean("key_tran_notify_flag", false).commit();
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	// This event will be called whenever an option item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_menuitem:
			// Bring up the settings activity;
			startActivity(new Intent(this, SettingSupport.class));
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onPause() {
		// The lock is nulled after release so the next onResume acquires a fresh one.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Shows server details when Wi-Fi or a hotspot is active, otherwise the stopped state.
		if (AndroidUtils.isWifiOrHotspotActive(this)) {
			refreshServerInfo();
		} else {
			showServiceStopped();
		}
		// Right after onStart the lock already exists and is not taken again; after onPause it is
		// null and is acquired here.
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
					.getPackage().getName());
			wakeLock.acquire();
		}
		updateStorageInfo();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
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
		// The receiver gets Wi-Fi state changes and the FTP and transfer service broadcasts until
		// onStop unregisters it.
		statusReceiver = new MainReceiver(this);
		registerReceiver(statusReceiver, filter);
		// Binds FTPService, takes a bright-screen wake lock that onPause releases, then clears
		// notification id 0.
		Intent intent = new Intent(this, FTPService.class);
		this.bindService(intent, ftpConnection, Context.BIND_AUTO_CREATE);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
				.getPackage().getName());
		wakeLock.acquire();

		// Clear the notification bar
		NotificationManager notificationMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.cancel(0);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// While the server runs, posts a notification with the ftp address and port that leads
		// back to this activity. It then unbinds FTP if bound and unregisters the receiver from
		// onStart.
		if (ftpService != null && !ftpService.isServerStopped()) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			// We will show the ftp server address
			// We will go right to this activity when user clicks the
			// notification
			Intent notificationIntent = new Intent(this, MainActivity.class);
			AndroidUtils.createNotification(
					this,
					getString(R.string.app_name),
					getString(R.string.app_name),
					String.format(getString(R.string.ftp_server_notifstr,
							AndroidUtils.getDeviceIp(this),
							settings.getInt("key_ftp_port", 2121))),
					notificationIntent, "zhan.aircable.android.Service.CLOSE");
		}
		if (serviceBound) {
			unbindService(ftpConnection);
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(statusReceiver);
		super.onStop();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// Clears serviceBound after any unbind, including the transferConnection unbind in
		// onDestroy.
		super.unbindService(conn);
		serviceBound = false;
	}
}
