package zhan.android.common.service;

import android.os.Binder;

/**
 * Local binder to preserve the transfer service instance.
 */
public final class DownloadServiceBinder extends Binder {
	final TransferService service;

	DownloadServiceBinder(TransferService serv) {
		service = serv;
	}

	public final TransferService getService() {
		return service;
	}
}
