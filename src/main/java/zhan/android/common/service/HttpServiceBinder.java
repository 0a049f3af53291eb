package zhan.android.common.service;

import android.os.Binder;

/**
 * Local binder to preserve the HTTP service instance.
 */
public final class HttpServiceBinder extends Binder {
	final HttpService service;

	HttpServiceBinder(HttpService serv) {
		service = serv;
	}

	public final HttpService getService() {
		return service;
	}
}
