package zhan.android.common.service;

import android.os.Binder;

/**
 * Local binder to preserve service instance.
 */
public final class LocalBinder extends Binder {

	/**
	 * Service instance.
	 */
	final FTPClientService service;

	/**
	 * Constructor.
	 * 
	 * @param serv FTP client service
	 */
	public LocalBinder(FTPClientService serv) {
		service = serv;
	}

	/**
	 * Get FTP client service.
	 * 
	 * @return Service
	 */
	public final FTPClientService getService() {
			return service;
	}
}
