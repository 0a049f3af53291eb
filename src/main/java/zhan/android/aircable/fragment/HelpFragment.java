/*
 * A help screen that shows a bundled HTML page in a WebView. The page is picked by the device
 * locale unless setUrl supplied one before onCreate. Links inside the page go through
 * HelpWebViewClient, which reads queryPattern to parse mailto links. The options menu opens
 * settings or the feedback screen. The WebView's history and page are saved with the fragment's
 * state and restored on recreation.
 */
package zhan.android.aircable.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.fb.FeedbackAgent;

import java.util.regex.Pattern;

import zhan.android.aircable.R;

public class HelpFragment extends SherlockFragment {

	/**
	 * Must be set before onCreate to take effect; once non-null it is never replaced by the locale
	 * default.
	 */
	private String url;
	private WebView webView;

	public final void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String country = getResources().getConfiguration().locale.getCountry();
		// Country "CN" loads help_CN.htm, while "TW" or "HK" loads help_TW.htm. Any other country,
		// including an empty one, falls back to help.htm.
		if (url == null) {
			if ("CN".equals(country))
				url = "file:///android_asset/help_CN.htm";
			else if ("TW".equals(country) || "HK".equals(country))
				url = "file:///android_asset/help_TW.htm";
			else
				url = "file:///android_asset/help.htm";
		}
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		webView = (WebView) view.findViewById(R.id.webView1);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new HelpWebViewClient(this));
		// A fresh start loads url; after recreation the WebView state saved in onSaveInstanceState
		// is restored instead, keeping the page and its back history.
		if (savedInstanceState == null)
			webView.loadUrl(url);
		else webView.restoreState(savedInstanceState);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
			case R.id.menu_settings:
				intent = new Intent(getActivity(), SettingSupport.class);
				startActivity(intent);
				break;

			case R.id.menu_feedback:
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				agent.startFeedbackActivity();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * webView is only assigned in onCreateView, so this relies on the view having been created.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Matches name=value pairs in a query string, with the value stopping at the next '&'. For
	 * example, "subject=Hi&body=Text" yields ("subject","Hi") then ("body","Text"). Values are
	 * taken as written, with no decoding here.
	 */
	static final Pattern queryPattern = Pattern.compile("(\\w+)=([^\\&]*)");

}
