package zhan.android.aircable;

import android.content.DialogInterface;

/**
 * Dialog handler that asks the HTTP service to join the given hotspot. The button pressed is not
 * checked.
 */
final class HttpServiceClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String hotspotName;
	private final String hotspotPassword;

	HttpServiceClickListener(MainActivity mainActivity, String hotspotName, String hotspotPassword) {
		this.activity = mainActivity;
		this.hotspotName = hotspotName;
		this.hotspotPassword = hotspotPassword;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.transferService.downloadToDefaultDir(hotspotName, hotspotPassword);
	}
}
