package zhan.android.common.service;

import android.os.Binder;

/**
 * Local binder to preserve the FTP service instance.
 */
public final class FtpBinder extends Binder {
	final FTPService service;

	FtpBinder(FTPService serv) {
		service = serv;
	}

	public final FTPService getService() {
		return service;
	}
}
