/*
 * Static helpers for dialogs, notifications, storage paths, network addresses, hotspot state and
 * update checks. The storage lookups build on each other: getAppDataDir uses getStoragePath, which
 * first tries a writable second storage volume, then a mount point found in the mount table, then
 * primary external storage. The network helpers read WifiManager and reach hidden hotspot methods
 * by reflection, falling back step by step when a value is missing. The update flow reads
 * update.json from the app data directory and, through showNewerVersionDialog, offers a download
 * via TransferService. Interval checks share state only through keys in the default
 * SharedPreferences, and every notification is posted under id 0.
 */
package zhan.android.common;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

import zhan.android.aircable.HotspotWaiter;
import zhan.android.common.service.TransferService;
import zhan.net.FileUtils;

public final class AndroidUtils {

	private static final String TAG = "AndroidUtils";

	/**
	 * Builds, without showing, a cancelable info dialog whose body is the message parsed as HTML;
	 * the positive button runs the given listener and the negative button only dismisses, since
	 * its listener is null.
	 */
	public static AlertDialog createAlertDialog(final Context context, final String title,
			final String message,	final DialogInterface.OnClickListener listener) {
		// A TextView with LinkMovementMethod is used instead of setMessage so that links in the
		// HTML message can be tapped.
		final TextView tv = new TextView(context);
		tv.setText(Html.fromHtml(message));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setCancelable(true)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.setView(tv).create();
	}

	/**
	 * Posts and returns a notification that tapping does not remove, because auto-cancel is off.
	 * Tapping it starts activityIntent, and its cancel action sends a broadcast with
	 * broadcastAction.
	 */
	public static Notification createNotification(Context context, String tickerText,
			String contentTitle, String contentText, Intent activityIntent, String broadcastAction) {

		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the extras
		// of this activityIntent are the ones delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();

		Intent intent = new Intent(broadcastAction);
		// FLAG_UPDATE_CURRENT reuses an existing broadcast pending intent for this action and
		// refreshes its extras.
		PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(contentTitle).setContentText(contentText).setTicker(tickerText).setWhen(when)
				.setAutoCancel(false).setContentIntent(pendingIntent)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(android.R.string.cancel), cancelIntent).build();

		// The id is fixed at 0, so each call replaces the notification from the previous call
		// instead of adding another.
		nm.notify(0, notification);
		return notification;
	}

	/**
	 * Returns storage/android/data/<package>/ plus an optional subdir, calling mkdirs when the
	 * directory is missing. For example, storage /mnt/sdcard, package a.b and subdir cache give
	 * /mnt/sdcard/android/data/a.b/cache/.
	 */
	public static File getAppDataDir(Context context, String subdir) {
		String storagePath = AndroidUtils.getStoragePath(context);
		String dataPath = storagePath + "/android/data/" + context.getPackageName() + "/";
		// A null or empty subdir returns the package directory itself.
		if (subdir != null && !"".equals(subdir)) {
			dataPath += subdir + "/";
		}
		File dir = new File(dataPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Walks every network interface and returns the first non-loopback address whose text is
	 * dotted IPv4. Returns null when none matches or the interfaces cannot be listed.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						// Each of the four parts must be 0–99, 100–199, 200–249 or 250–255, so
						// IPv6 text fails and the loop moves on.
						if (ip.matches("(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}")) {
							return ip;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * Falls back to the primary external storage directory when neither a writable second volume
	 * nor a mount-table entry is found.
	 */
	public static String getStoragePath(Context context) {
		String sh = getWritableStoragePath(context);
		if (sh == null) {
			sh = Environment.getExternalStorageDirectory().getPath();
		}
		return sh;
	}

	/**
	 * commit writes synchronously, so the timestamp is stored before checkIntervalElapsed returns.
	 */
	private static void saveLongPreference(Context context, String key, long value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Uses one fixed key, so every caller of this method shares a single timestamp; callers that
	 * need separate intervals call checkIntervalElapsed with their own key.
	 */
	public static boolean isIntervalElapsed(Context context, long threshold, ElapsedCallback callback) {
		return checkIntervalElapsed(context, "_key_last_update", threshold, callback);
	}

	/**
	 * Runs the callback at most once per threshold milliseconds and keeps the last run time under
	 * key. The time is saved after the callback, so a callback that throws leaves the old time in
	 * place.
	 */
	public static boolean checkIntervalElapsed(Context context, String key, long threshold, ElapsedCallback callback) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long lastUpdateTime = prefs.getLong(key, -1);
		boolean result = false;
		// A value of -1 means no time is stored yet: the callback runs and the time is stored, but
		// false is returned.
		if (lastUpdateTime == -1) {
			callback.onElapsed();
			saveLongPreference(context, key, System.currentTimeMillis());
		} else {
			// The test is strictly greater: with threshold 3600000, a last run 3600001 ms ago
			// gives true, while one exactly 3600000 ms ago gives false.
			result = System.currentTimeMillis() - lastUpdateTime > threshold;
			if (result) {
				callback.onElapsed();
				saveLongPreference(context, key, System.currentTimeMillis());
			}
		}
		return result;
	}

	/**
	 * Starts a hotspot named providerSsid with sharedKey and returns true only in that case. It
	 * returns false when the hotspot state cannot be read (after showing a toast), when Wi-Fi is
	 * on, or when a hotspot is already up, whether or not its SSID starts with providerSsid.
	 */
	public static boolean createWifiHotspot(final Context context, final String providerSsid, final String sharedKey)  {
		WifiAdmin instance = WifiAdmin.getInstance(context);
		// 4: hotspot state could not be read
		if (instance.getWifiApState() == 4) {
			Toast.makeText(context.getApplicationContext(),	R.string.set_in_settings, Toast.LENGTH_SHORT).show();
			return false;
		} else if (instance.wifiManager.isWifiEnabled()) {
			Log.v(TAG, "wifi open");
			return false;
		} else if (instance.getWifiApState() == 3 || instance.getWifiApState() == 13) {
			// A running hotspot whose SSID lacks the prefix is left alone. One with the prefix is
			// only logged and reaches the final return false.
			if(!instance.getWifiApSsid().startsWith(providerSsid)) {
				Log.v(TAG, "a exist hotspot:" + instance.getWifiApSsid());
				return false;
			}
			Log.v(TAG, "a same hotspot:" + instance.getWifiApSsid());
		} else {
			Log.v(TAG, "createWiFiAP:" + providerSsid);
	
			WifiConfiguration config;
			// Above SDK level 8, the current hotspot configuration is reused, overwritten with
			// this SSID and key, and passed to WifiAdmin.setApProfileFields. Older levels build a
			// new configuration.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				config = instance.getWifiApConfiguration();
				
				config.allowedAuthAlgorithms.set(0);	
				config.SSID = providerSsid;	
				config.networkId = 1;  
				config.preSharedKey = sharedKey;
				WifiAdmin.setApProfileFields(config);
				
			} else {
				config = instance.createConfiguration(providerSsid,	sharedKey, "ap");
			}
			Log.d(TAG, "preSharedKey set:" + (config.preSharedKey != null));
			// After enabling, a HotspotWaiter is started with the context before the method
			// returns true.
			instance.enableWifiAp(config, true);
			
			new HotspotWaiter(context).start();
	
			return true;
		}
		return false;
	}

	/**
	 * Shows an update dialog and returns true when the JSON lists a higher version code than the
	 * installed one. Returns false for null JSON or when no newer version is listed. The dialog's
	 * OK button passes url and title to TransferService through UpdateDialogListener.
	 */
	public static boolean showNewerVersionDialog(Context context, JSONObject jarray, TransferService service) {
		if (jarray != null) {
			Configuration config = context.getResources().getConfiguration();
			String lang = config.locale.getLanguage();
			String country = config.locale.getCountry();
			// The key joins language and country, such as en_US; a nested object under that key is
			// used instead of the top-level fields.
			String locale = lang + "_" + country;
			Log.d(TAG, locale);
			int versionCode = 0;
			try {
				// If the package lookup fails, versionCode stays 0, so any listed code above 0
				// shows the dialog.
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// otherwise use the top-level entry
			JSONObject jo = jarray.optJSONObject(locale);
			if (jo == null) {
				jo = jarray;
			}
			String title = jo.optString("title");
			String url = jo.optString("url");
			String desc = jo.optString("desc");
			Log.d(TAG, jo.optInt("verionCode") + ">" + versionCode);
			// optInt yields 0 for a missing or non-numeric value, which is never above an
			// installed code of 0 or more.
			if (jo.optInt("verionCode") > versionCode) {
				AlertDialog alert = createAlertDialog(context, title, desc, new UpdateDialogListener(service, url, title));
				alert.show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the fixed hotspot address with wifiIp cut just after its last dot, so any address
	 * sharing the first three parts matches. A null wifiIp throws.
	 */
	public static boolean isHotspotAddress(String wifiIp) {
		String hotspotIp = "192.168.43.1";
		return hotspotIp.startsWith(wifiIp.substring(0, wifiIp.lastIndexOf(".") + 1));
	}

	public static int getDrawableId(Context context, String drawableName) {
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	/**
	 * Decodes an image file as a 60x60 bitmap, or returns null when the file cannot be decoded. A
	 * bounds-only pass reads the size first, so the full decode can be subsampled instead of
	 * loading the whole image.
	 */
	public static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		// For 640x480 the ratio is min(10, 8) = 8, so roughly an 80x60 bitmap is decoded before
		// scaling. If either side is under 60 pixels, the ratio is 0 and the sample size falls
		// back to 1.
		int ratio = Math.min(opts.outWidth / 60, opts.outHeight / 60);
		opts.inSampleSize = ratio > 0 ? ratio : 1;
		Bitmap bitMap = BitmapFactory.decodeFile(path, opts);
		if (bitMap != null) {
			Bitmap tempBitmap = bitMap;
			// The result is stretched to exactly 60x60, so the aspect ratio is not kept.
			bitMap = Bitmap.createScaledBitmap(tempBitmap, 60, 60, true);
			// createScaledBitmap can return the source itself when no scaling is needed, and
			// recycling it then would free the returned bitmap.
			if (bitMap != tempBitmap)
				tempBitmap.recycle();
		}
		return bitMap;
	}

	/**
	 * Reads /proc/mounts through cat and returns the mount point of the first line that mentions
	 * both sdcard and .android_secure. Returns null when no line matches or reading fails.
	 */
	private static String findSdCardMountPath() {
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		try {
			proc = runtime.exec("cat /proc/mounts");
			BufferedInputStream bis = new BufferedInputStream(proc.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(bis));
			String line;
			while ((line = br.readLine()) != null) {
				Log.d(TAG, line);
				if (line.contains("sdcard") && line.contains(".android_secure")) {
					String[] strArray = line.split(" ");
					if ((strArray != null) && (strArray.length >= 5)) {
						// The second space-separated field is the mount point;
						// /mnt/sdcard/.android_secure becomes /mnt/sdcard.
						return strArray[1].replace("/.android_secure", "");
					}
				}
				if (proc.waitFor() != 0) {
					proc.exitValue();
				}
			}
			br.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (proc != null)
				proc.destroy(); // also closes its streams
		}
		return null;
	}

	/**
	 * Returns the second storage volume when there are at least two and a temp file can be created
	 * and deleted in it. Otherwise it returns the mount-table lookup, which can also be null.
	 */
	public static String getWritableStoragePath(Context context) {
		String mountPath = null;
		String[] paths = getStorageVolumePaths(context);
		if(paths != null && paths.length > 1) {
			for(String s : paths) {
				Log.d(TAG, "PATH:" + s);
			}
			File dir = new File(paths[1]);
			if (dir.isDirectory()) {
				try {
					// Creating and deleting a file shows the volume is writable, which isDirectory
					// alone does not.
					File tmpl = File.createTempFile(context.getPackageName(), ".tmp", dir);
					tmpl.delete();
					mountPath = paths[1];
				} catch (IOException ioException) {
					// not writable, fall back to the mount table
				}
			}
		}
		if (mountPath == null) {
			mountPath = findSdCardMountPath();
		}
		return mountPath;
	}

	/**
	 * Loads the icon of an APK file that need not be installed; returns null when the archive
	 * cannot be parsed.
	 */
	public static Drawable getApkIcon(Context context, String apkPath) {  
		Drawable apkIcon = null;   
		PackageManager pm = context.getPackageManager();  
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);   
		if(info != null) {                     
			ApplicationInfo appInfo = info.applicationInfo;  
			if(Build.VERSION.SDK_INT >= 8) {  
				// Pointing both source paths at the archive lets loadIcon read the icon resources
				// from that file.
				appInfo.sourceDir = apkPath;    
				appInfo.publicSourceDir = apkPath;  
			}  
			apkIcon = appInfo.loadIcon(pm);  

		}  
		return apkIcon;  
	}

	/**
	 * True for states 3 and 13 from the reflected getWifiApState; the failure value 4 counts as
	 * off.
	 */
	public static boolean isWifiApEnabled(Context context) {
		int wifiApState = getWifiApState(context);
		return wifiApState == 3 || wifiApState == 13;
	}

	/**
	 * Bounds-only decode: no pixels are loaded, and a file the decoder cannot read leaves width or
	 * height at -1.
	 */
	public static boolean isImageFile(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		return opt.outWidth != -1 && opt.outHeight != -1;
	}

	/**
	 * True when Wi-Fi is on and has a non-zero address, or when the hotspot is running. A null
	 * connection info counts as address 0.
	 */
	public static boolean isWifiOrHotspotActive(Context context) {
		WifiManager wm =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		int wifiIp = wi == null? 0 : wi.getIpAddress();
		return (wm.isWifiEnabled() && wifiIp != 0) || AndroidUtils.isWifiApEnabled(context);
	}

	/**
	 * Finds an address to show for this device, trying in order: the Wi-Fi connection address, the
	 * fixed hotspot address while a hotspot runs, the DHCP address, the network interfaces, then
	 * FileUtils.getLocalIpAddresses. When all of these fail, a fixed text is returned instead of
	 * null.
	 */
	public static String getDeviceIp(Context context) {
		String wifiIp = null;
		WifiManager wm =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wm.getConnectionInfo().getIpAddress();
		if (ipAddress != 0)  {
			// formatIpAddress turns the int from WifiInfo into dotted text.
			wifiIp = Formatter.formatIpAddress(ipAddress);
			Log.d(TAG, "wifi ip:" + wifiIp);
		} else {
			if (AndroidUtils.isWifiApEnabled(context)) {
				wifiIp = "192.168.43.1";
			} else {
				DhcpInfo dhcpInfo = wm.getDhcpInfo();
				if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
					wifiIp = Formatter.formatIpAddress(dhcpInfo.ipAddress);	
					Log.d(TAG, "dhcpInfo ip:" + wifiIp);
				} else {
					// fall back to the network interfaces
					wifiIp = getLocalIpAddress();
					Log.d(TAG, "lookup ip:" + wifiIp);
					// The first dotted IPv4 entry is returned at once, using the same pattern as
					// getLocalIpAddress.
					if(wifiIp == null) {
						String[] aconn = FileUtils.getLocalIpAddresses();
						if (aconn != null) {
						    for(String ip : aconn) {
						    	Log.d(TAG, "Loop IP:" + ip);
						    	if(ip.matches("(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}")) {
						    		return ip;
						    	}
						    }
						}
					}
				}
			}
		}
		if (wifiIp == null) {
			wifiIp = "[device address]";
		}
		return wifiIp;
	}

	/**
	 * Reads the hotspot SSID through the hidden getWifiApConfiguration method. If that SSID is
	 * null, it reads SSID from a mWifiApProfile field instead. Any reflection failure gives null.
	 */
	public static String getWifiApSsid(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			Method method = manager.getClass().getDeclaredMethod("getWifiApConfiguration");
			if (method == null)
				return null;
			Object configuration = method.invoke(manager);
			if (configuration == null)
				return null;
			// reflection on WifiConfiguration: return c.SSID;
			WifiConfiguration config = (WifiConfiguration) configuration;
			if (config.SSID != null)
				return config.SSID;
			// try to reflect the mWifiApProfile property
			// reflection of: String str = c.mWifiApProfile.SSID;
			Field mWifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			if (mWifiApProfileField == null)
				return null;
			// The field is made accessible only for the read and closed again right after.
			mWifiApProfileField.setAccessible(true);
			Object mWifiApProfile = mWifiApProfileField.get(config);
			mWifiApProfileField.setAccessible(false);
			if (mWifiApProfile == null)
				return null;
			Field mSSIDField = mWifiApProfile.getClass().getDeclaredField("SSID");
			mSSIDField.setAccessible(true);
			Object o = mSSIDField.get(mWifiApProfile);
			if (o == null)
				return null;
			mSSIDField.setAccessible(false);
			String str = (String) o;
			return str;
		} catch (Exception ignored) {
		}
		return null;
	}

	public static String getWifiSsid(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getSSID();
	}

	/**
	 * Parses update.json from the app data directory; returns null when the file is missing or is
	 * not valid JSON.
	 */
	public static JSONObject readUpdateJson(Context context) {
		JSONObject jo = null;
		File appDataDir = AndroidUtils.getAppDataDir(context, null);
		File jsonFile = new File(appDataDir, "update.json");
		if(jsonFile.exists()) {
			String json = FileUtils.readFile(jsonFile);
			try {
				jo = new JSONObject(json);
				Log.d(TAG, jo.toString());
			} catch (JSONException e) {
				Log.d(TAG, "upgrade", e);
				// An unparsable file is deleted, so later calls find no file and return null
				// without parsing it again.
				jsonFile.delete();
			}
		}
		return jo;
	}

	/**
	 * True for the country codes CN, TW and HK of the current configuration locale.
	 */
	public static boolean isChinaRegion(Context context) {
		String country = getCountryCode(context);
		return "CN".equals(country) || "TW".equals(country) || "HK".equals(country);
	}

	public static String getCountryCode(Context context) {
		Configuration config = context.getResources().getConfiguration();
		String country = config.locale.getCountry();
		return country;
	}

	/**
	 * Opens the store page for this package. The manifest meta-data value UMENG_CHANNEL picks the
	 * link: amazon uses a web link, and any other value uses the market scheme. A failed package
	 * lookup shows its message in a toast, while a missing app to open the link is only logged.
	 */
	public static void openAppStorePage(Context context) {
		String url = "market://details?id=" + context.getPackageName();
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if ("amazon".equals(channel)) {
				url = "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the hidden StorageManager.getVolumePaths by reflection on API 11 and up. Returns null
	 * below that level or when the call fails.
	 */
	private static String[] getStorageVolumePaths(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			try {
				Method getVolumes = storage.getClass().getMethod("getVolumePaths");
				String[] list = (String[]) getVolumes.invoke(storage);
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads the hotspot state through the hidden WifiManager.getWifiApState method. Any failure
	 * yields 4, the value createWifiHotspot treats as unreadable.
	 */
	private static int getWifiApState(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int tmp;
		try {
			Method method = wifi.getClass().getMethod("getWifiApState");
			tmp = ((Integer) method.invoke(wifi)).intValue();
			Log.d(TAG, "getWifiApState:" + tmp);
		} catch (Exception e) {
			tmp = 4;
		}
		return tmp;
	}

}
