/*
 * Checks in the background whether the MainTabs ads can be loaded. doInBackground opens a
 * connection to the first URL argument. onPostExecute runs on the UI thread and shows the ad close
 * button and container only when the input stream could be opened.
 */
package zhan.android.aircable;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Checks in the background whether a URL can be opened.
 */
final class UrlCheckTask extends AsyncTask<String, String, Boolean> {
	final MainTabs activity;

	UrlCheckTask(MainTabs mainTabs) {
		this.activity = mainTabs;
	}

	/**
	 * Only location[0] is used, so the caller must pass at least one URL. A malformed URL or any
	 * I/O failure gives false.
	 */
	private static Boolean checkUrl(final String... location) {
		boolean reachable = false;
		InputStream is = null;

		try {
			final URL url = new URL(location[0]);
			final URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			// Getting the input stream without an exception counts as reachable; no bytes are
			// read.
			reachable = true;
		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not the check succeeded, and a failure to close is
			// ignored.
			try {
				if (null != is) {
					is.close();
				}
			} catch (final IOException e) {
			}
		}

		return Boolean.valueOf(reachable);
	}

	@Override
	protected final Boolean doInBackground(final String... params) {
		return checkUrl(params);
	}

	/**
	 * Shows the ad views when the URL was reachable.
	 */
	@Override
	protected final void onPostExecute(final Boolean reachable) {
		// An unreachable URL leaves the ad views as they are.
		if (reachable.booleanValue()) {
			activity.adCloseButton.setVisibility(View.VISIBLE);
			activity.adContainer.setVisibility(View.VISIBLE);
		}

		super.onPostExecute(reachable);
	}
}
