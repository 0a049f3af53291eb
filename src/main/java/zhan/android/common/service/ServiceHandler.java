/*
 * Runs on the main looper and reacts to FTPService's ON_STARTED and ON_STOP messages. Each message
 * sends a broadcast intent; ON_STARTED also creates and starts a MulticastBroadcaster held in the
 * service's broadcaster field, and ON_STOP stops it and clears that field.
 */
package zhan.android.common.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import zhan.net.MulticastBroadcaster;

/**
 * Broadcasts the FTP server's start and stop, and starts or stops the LAN answerer with it.
 */
final class ServiceHandler extends Handler {
	final FTPService service;

	ServiceHandler(FTPService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == FTPService.ON_STARTED) {
			service.sendBroadcast(new Intent("zhan.aircable.android.FTPService.STARTED"));
			// The null check keeps a repeated ON_STARTED from starting a second broadcaster; an
			// IOException is only printed, so the handler carries on.
			if (service.broadcaster == null) {
				try {
					service.broadcaster = new MulticastBroadcaster(service);
					service.broadcaster.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (msg.what == FTPService.ON_STOP) {
			service.sendBroadcast(new Intent("zhan.aircable.android.FTPService.CLOSED"));
			if (service.broadcaster != null) {
				service.broadcaster.stop();
				service.broadcaster = null;
			}
		}
	}
}
