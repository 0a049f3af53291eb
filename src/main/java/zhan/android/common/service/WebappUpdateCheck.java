package zhan.android.common.service;

import zhan.android.common.ElapsedCallback;

/**
 * Fetches the webapp again once the check interval has elapsed.
 */
final class WebappUpdateCheck implements ElapsedCallback {
	final HttpService service;

	WebappUpdateCheck(HttpService service) {
		this.service = service;
	}

	@Override
	public final void onElapsed() {
		service.startWebappDownload();
	}
}
