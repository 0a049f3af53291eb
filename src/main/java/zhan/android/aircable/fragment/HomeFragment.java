/*
 * Home screen that shows FTP and HTTP service status, the Wi-Fi or hotspot address and storage
 * space, with buttons that write an FTP launch file and show an HTTP QR code. On resume it asks
 * its BaseActivity host to start or stop services by network state, and the public show methods
 * redraw the service button and status lines. The service button's view id is swapped with each
 * state so its clicks fall through to the host activity, and toastPending ties such a click to the
 * next redraw.
 */
package zhan.android.aircable.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import zhan.android.aircable.BaseActivity;
import zhan.android.aircable.R;
import zhan.android.aircable.client.FileListSupport;
import zhan.android.common.AndroidUtils;
import zhan.android.common.QrCodeUtils;
import zhan.net.FileUtils;

public class HomeFragment extends SherlockFragment implements View.OnClickListener {
	private TextView ftpStatus;
	private TextView httpStatus;
	private TextView storageInfo;
	private Button serviceButton;
	private Button ftpButton;
	private Button httpButton; 
	private TextView addressText;
	private FeedbackAgent feedbackAgent;
	/**
	 * Set when the user presses the service button and cleared by the next showServerRunning or
	 * showServerStopped, so the running or stopped toast appears only after that press.
	 */
	private boolean toastPending = false;

	@Override
	public void onClick(View v) {
		final FragmentManager manager = getActivity().getSupportFragmentManager();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		switch (v.getId()) {
		default:
			// The service button changes its id with the server state, so it lands here
			toastPending = true;
			// Forwarded only when the host activity implements the listener; otherwise the click
			// just leaves toastPending set.
			if (getActivity() instanceof View.OnClickListener)
				((View.OnClickListener) getActivity()).onClick(v);
			return;
		case R.id.ftp_button:
			try {
				String ip = AndroidUtils.getDeviceIp(getActivity());
				int port = sp.getInt("key_ftp_port", 2121);
				String username = sp.getString("key_user_name", "anonymous");
				String password = sp.getString("key_password", "anonymous");
				String url = String.format(Locale.US,
						"start explorer ftp://%1$s:%2$s@%3$s:%4$d", username,
						password, ip, port);
				String xplore = AndroidUtils.getStoragePath(getActivity()) +"/AirFtp.bat";
				FileUtils.writeFile(url, xplore);
				Bundle args = new Bundle();
				args.putString("title", getString(R.string.msg_explorer_by_double));
				args.putString("msg",
						String.format(Locale.US, getString(R.string.direction_explorer), ip, port));
				// Type 1 with no checkbox makes a one-button notice, so no click listener is set.
				args.putBoolean("checkbox", false);
				args.putInt("type", 1);
				ConfirmDialogFragment p = ConfirmDialogFragment.newInstance(args);
				p.show(manager, "dlg_prop");

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.ftp_open_failed,
						Toast.LENGTH_LONG).show();
			}
			return;
		case R.id.http_button:
			// The QR code needs both an active Wi-Fi or hotspot link and the HTTP service enabled;
			// each missing condition has its own toast.
			if(AndroidUtils.isWifiOrHotspotActive(getActivity())){
				if(sp.getBoolean("key_http_enable", true)){
					String ip = AndroidUtils.getDeviceIp(getActivity());
					int port = sp.getInt("key_http_port", 2122);
					File appDir = AndroidUtils.getAppDataDir(getActivity(), null);
					File pngQrCode = new File(appDir, ip+"_"+port+".png");
					Bitmap qrBitmap = null;
					try {
						if(!pngQrCode.exists()){
							qrBitmap = QrCodeUtils.createQrBitmap(String.format(Locale.US, "http://%s:%d", ip, port));
							FileOutputStream fos=new FileOutputStream(pngQrCode);
							// PNG is lossless, so the quality argument 0 is ignored.
							qrBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
							fos.close();
						}else{
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inSampleSize = 1;
							FileInputStream fis = new FileInputStream(pngQrCode);
							qrBitmap = BitmapFactory.decodeStream(fis, null, opt);
							fis.close();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						View view=getActivity().getLayoutInflater().inflate(R.layout.qrcode, null);
						ImageView iv=(ImageView)view.findViewById(R.id.qrcode);
						iv.setImageBitmap(qrBitmap);
						builder.setTitle(R.string.title_scan_http).setView(view).setPositiveButton(
								android.R.string.ok, null).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getActivity(), R.string.http_service_not_enabled,
							Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getActivity(), R.string.ftp_wifi_hotspot_off,
						Toast.LENGTH_LONG).show();
			}
			return;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		feedbackAgent = new FeedbackAgent(getActivity()); 
		feedbackAgent.sync();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.support, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main, container, false);
		ftpStatus = (TextView) view.findViewById(R.id.field_ftp);
		httpStatus = (TextView) view.findViewById(R.id.field_http);
		storageInfo = (TextView) view.findViewById(R.id.diskcap);
		serviceButton = (Button) view.findViewById(R.id.service_button);
		ftpButton = (Button) view.findViewById(R.id.ftp_button);
		httpButton = (Button) view.findViewById(R.id.http_button);
		addressText = (TextView) view.findViewById(R.id.large_text);
		serviceButton.setOnClickListener(this);
		ftpButton.setOnClickListener(this);
		httpButton.setOnClickListener(this);
		// The toggle button in the shared layout is not used on this screen.
		view.findViewById(R.id.toggle_button).setVisibility(View.GONE);
		return view;
	}

	/**
	 * Also called by both show methods when Wi-Fi and hotspot are off, so the network check
	 * overrides the server state.
	 */
	public final void showNoNetwork() {
		ftpStatus.setText(R.string.ftp_wifi_hotspot_off);
		httpStatus.setText(R.string.ftp_wifi_hotspot_off);
		serviceButton.setText(R.string.ftp_text_start);
		// a string resource id is reused as the button's view id
		serviceButton.setId(R.string.title_open_wifi);
		Drawable icon = getResources().getDrawable(R.drawable.ic_start);
		// setCompoundDrawables uses the bounds as they are, so the icon is sized to its minimum
		// dimensions first.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		serviceButton.setCompoundDrawables(icon, null, null, null);
		addressText.setText(String.format(getString(R.string.ftp_wifi_sta),""));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Every branch falls through to the superclass call, whose result is returned.
		switch (item.getItemId()) {
		case R.id.itemSettings:
			startActivity(new Intent(getActivity(), SettingSupport.class));
			break;
		case R.id.itemAbout:
			startActivity(new Intent(getActivity(), AboutSupport.class));
			break;
		case R.id.itemFileManager:
			startActivity(new Intent(getActivity(), FileListSupport.class));
			break;
		case R.id.itemFtpClient:
			startActivity(new Intent(getActivity(), FtpClientHomeSupport.class));
			break;
		case R.id.itemFeedback:
			feedbackAgent.startFeedbackActivity();
			break;
		case R.id.itemHelp:
			File h = AndroidUtils.getAppDataDir(getActivity(), "webapp");
			Intent web = new Intent(getActivity(), WebViewSupport.class);
			web.putExtra(Intent.EXTRA_TITLE, getString(R.string.msg_apphelp));
			String country = getResources().getConfiguration().locale
			.getCountry();
			// Picks a country-specific FAQ such as faq_CN.htm for country "CN", falling back to
			// faq.htm when that file is absent or the locale has no country.
			File f = new File(h, String.format("faq_%s.htm", country));
			if(!f.exists())
				f = new File(h, "faq.htm");
			web.setData(Uri.fromFile(f));
			startActivity(web);
			break;
		case R.id.itemAd:
			// The first pick flips _asu to false and swaps the icon, so the warning icon set in
			// onPrepareOptionsMenu stops appearing.
			if(sp.getBoolean("_asu", true)){
				item.setIcon(R.drawable.ad_info);
				sp.edit().putBoolean("_asu", false).commit();
			}
			cn.waps.b.a(getSherlockActivity()).c(getSherlockActivity());
			break;
		case R.id.itemAdShare:
			Intent it = new Intent(Intent.ACTION_SEND);
			File dir = AndroidUtils.getAppDataDir(getActivity(), null);
			File icFile = new File(dir, "ic_launcher.png");
			// The launcher icon is copied once from assets into the app data dir so it can be
			// shared as a file Uri; a failed copy only drops the attachment.
			if(!icFile.exists()){
				try{					
					InputStream is = getResources().getAssets().open("ic_launcher.png");
					OutputStream os = new FileOutputStream(icFile);
					FileUtils.copyStream(is,os);
					os.flush();
					os.close();
					is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(icFile.exists())
				it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(icFile));
			it.setType("image/*");
			it.putExtra(Intent.EXTRA_TEXT, getString(R.string.fmt_share_pgk_text));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(it, getString(R.string.share_tit)));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		MenuItem adShareItem = menu.findItem(R.id.itemAd);
		// _asu defaults to true, so the warning icon shows until the item is first chosen.
		if(sp.getBoolean("_asu", true)){
			adShareItem.setIcon(R.drawable.ad_warn);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host must be a BaseActivity. Services follow the network state each time the screen
		// returns, then storage figures are refreshed.
		if(AndroidUtils.isWifiOrHotspotActive(getActivity()))((BaseActivity)getActivity()).startServices();
		else ((BaseActivity)getActivity()).stopServices();
		updateStorageInfo();
	}

	public final void showServerRunning() {
		if(!AndroidUtils.isWifiOrHotspotActive(getActivity())){
			showNoNetwork();
			return;
		}
		serviceButton.setText(R.string.ftp_text_stop);
		serviceButton.setId(R.string.ftp_text_stop);
		Drawable icon = getResources().getDrawable(R.drawable.ic_stop);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		serviceButton.setCompoundDrawables(icon, null, null, null);
		if (toastPending) {
			Toast.makeText(getActivity(), R.string.ftp_service_running,
					Toast.LENGTH_SHORT).show();
			toastPending = false;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String ip = AndroidUtils.getDeviceIp(getActivity());
		String ftpurl = String.format(Locale.US,
				"ftp://%s:%d", ip, prefs.getInt("key_ftp_port", 2121));
		ftpStatus.setText(ftpurl);
		// The HTTP line shows a URL only when key_http_enable is true, its default; the FTP URL is
		// always shown once the network is up.
		if(prefs.getBoolean("key_http_enable", true)){
			String httpurl = String.format(Locale.US, "http://%s:%d",ip,prefs.getInt("key_http_port", 2122));
			httpStatus.setText(httpurl);
		}else{
			httpStatus.setText(R.string.http_service_not_enabled);
		}
		// new Handler() binds to the calling thread's Looper, so this must run on a Looper thread,
		// normally the UI thread; after 3000 ms notification 0 is cancelled.
		new Handler().postDelayed(new CancelNotificationTask(this), 3000);
	}

	public final void showServerStopped() {
		if(!AndroidUtils.isWifiOrHotspotActive(getActivity())){
			showNoNetwork();
			return;
		}
		serviceButton.setText(R.string.title_open_service);
		serviceButton.setId(R.string.title_open_service);
		Drawable icon = getResources().getDrawable(R.drawable.ic_start);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		serviceButton.setCompoundDrawables(icon, null, null, null);

		ftpStatus.setText(R.string.ftp_not_running);
		httpStatus.setText(R.string.ftp_not_running);
		if (toastPending) {
			Toast.makeText(getActivity(), R.string.ftp_service_stopped,
					Toast.LENGTH_SHORT).show();
			toastPending = false;
		}
	}

	public final void updateAddress() {
		// In hotspot mode the SSID is shown with the hotspot_password preference or its default
		// resource; otherwise the station SSID is shown.
		if(AndroidUtils.isWifiApEnabled(getActivity())){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String ssid = AndroidUtils.getWifiApSsid(getActivity());
			String pass = sp.getString("hotspot_password", getString(R.string.hotspot_password_default));
			addressText.setText(String.format(getString(R.string.ftp_wifi_hotspot_on), ssid,pass));
		}else{
			String ssid = AndroidUtils.getWifiSsid(getActivity());
			addressText.setText(String.format(
					getString(R.string.ftp_wifi_sta), ssid));
		}
	}

	public final void updateStorageInfo() {
		String info = "";
		String state = Environment.getExternalStorageState();
		// When external storage is not mounted the view keeps its previous text and visibility.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String store = Environment.getExternalStorageDirectory().getPath();
			Log.d("HomeSuppport", store);
			StatFs fs = new StatFs(store);
			// Sizes are longs because block size times count can pass int range: 4096 bytes ×
			// 1,000,000 blocks is 4,096,000,000, above 2^31−1.
			long blockSize = fs.getBlockSize();
			long blockCount = fs.getBlockCount();
			long availCount = fs.getAvailableBlocks();
			String format = getString(R.string.fmt_storage_size);
			String sdcardInfo = String.format(format,
					FileUtils.formatSize(blockSize * blockCount),
					FileUtils.formatSize(blockSize * availCount));
			String exstore = AndroidUtils.getWritableStoragePath(getActivity());
			// When a separate writable volume exists, the text joins the primary figures under
			// fmt_storage_size0 with that volume's figures under fmt_storage_size1; otherwise only
			// fmt_storage_size is used.
			if(exstore!=null && !exstore.equals(store)){
				format = getString(R.string.fmt_storage_size0);
				String exsdcardInfo = String.format(format,
						FileUtils.formatSize(blockSize * blockCount),
						FileUtils.formatSize(blockSize * availCount));
				Log.d("HomeSuppport", exstore);
				// The StatFs and block variables are reused for the second volume, so the primary
				// string must be formatted before this point.
				fs = new StatFs(exstore);
				blockSize = fs.getBlockSize();
				blockCount = fs.getBlockCount();
				availCount = fs.getAvailableBlocks();
				format = getString(R.string.fmt_storage_size1);
				info = exsdcardInfo+" "+String.format(format,
						FileUtils.formatSize(blockSize * blockCount),
						FileUtils.formatSize(blockSize * availCount));
			}else{
				info = sdcardInfo;
			}
			storageInfo.setVisibility(View.VISIBLE);
			storageInfo.setText(info);
		}
	}
}
