/*
 * A WebView fills the whole activity and loads the address given as the intent's data.
 */
package zhan.android.aircable.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the page at the intent's data URI, titled by Intent.EXTRA_TITLE.
 */
public class WebViewSupport extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		WebView webView = new WebView(this);
		// Allowing file access lets file: URIs load from local storage.
		webView.getSettings().setAllowFileAccess(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getDataString());
	}
}
