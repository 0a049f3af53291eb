/*
 * Click listener for the update dialog built by showNewerVersionDialog; any click passes its
 * stored URL and title to TransferService.downloadToDefaultDir.
 */
package zhan.android.common;

import android.content.DialogInterface;

import zhan.android.common.service.TransferService;

final class UpdateDialogListener implements DialogInterface.OnClickListener {

	private final TransferService service;
	private final String url;
	private final String title;

	UpdateDialogListener(TransferService service, String url, String title) {
		this.service = service;
		this.url = url;
		this.title = title;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		service.downloadToDefaultDir(url, title);
	}
}
