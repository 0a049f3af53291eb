/*
 * Routes link clicks from the help WebView by URI scheme. market links are opened with an
 * ACTION_VIEW intent on the view's activity. Any scheme starting with "http" is handed to an
 * outside viewer through the fragment. mailto links are split into recipients, subject and body
 * and sent to an email chooser. Other schemes return false, so the WebView loads them itself.
 */
package zhan.android.aircable.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;

final class HelpWebViewClient extends WebViewClient {
	final HelpFragment owner;
	HelpWebViewClient(HelpFragment helpFragment) {
		this.owner = helpFragment;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		System.out.println("scheme:" + scheme);
		if (uri.getScheme().equals("market")) {
			// the link counts as handled even when no market app is installed
			ret = true;
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				((Activity) view.getContext()).startActivity(intent);
				ret = true;
			} catch (ActivityNotFoundException e) {
			}

		} else if (Uri.parse(url).getScheme().startsWith("http")) {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			owner.startActivity(i);
			ret = true;
		} else if (uri.getScheme().equals("mailto")) {
			String part = uri.getSchemeSpecificPart();
			// Anything after the first '?' is treated as the query; the part before it holds the
			// addresses.
			int q = part.indexOf('?');
			String domain;
			String[] emails = null;
			if (q != -1) {
				domain = part.substring(0, q);
			} else {
				domain = part;
			}
			System.out.println("part:" + domain);
			if (domain != null) emails = domain.split("[\\,|\\;]\\s*");

			String query = uri.getQuery();
			String subject = null;
			String body = null;
			if (query != null) {
				Matcher matcher = HelpFragment.queryPattern.matcher(query);
				// Unknown names are ignored. If a name repeats, the later value overwrites the
				// earlier one.
				while (matcher.find()) {
					String name = matcher.group(1);
					String value = matcher.group(2);
					if ("subject".equalsIgnoreCase(name)) subject = value;
					else if ("body".equalsIgnoreCase(name)) body = value;
				}
			}
			System.out.println("subject:" + subject);

			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("message/rfc822");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, emails);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			// Wrapped in a chooser so the user picks the mail app; message/rfc822 narrows the list
			// to apps that accept email.
			owner.startActivity(Intent.createChooser(sendIntent, "Send Email"));
			ret = true;
		}
		return ret;
	}
}
