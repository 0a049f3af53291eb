/*
 * Observes a download and sends the broadcast from the transfer service. Only a TransferFile array
 * whose first element has status 0 leads to a broadcast.
 */
package zhan.android.common.service;

import android.content.Intent;

import java.util.Observable;
import java.util.Observer;

import zhan.android.common.TransferFile;

/**
 * Broadcasts METADATA_READY_ACTION once update.json has been downloaded.
 */
final class CacheDownloadObserver implements Observer {
	final TransferService service;

	CacheDownloadObserver(TransferService service) {
		this.service = service;
	}

	@Override
	public final void update(Observable ob, Object obj) {
		// Only the first element of the array is read.
		TransferFile tf = ((TransferFile[]) obj)[0];
		if (tf.getStatus() == 0) {
			Intent intent = new Intent("zhan.android.transfer.METADATA_READY_ACTION");
			// Only status 0 gets this far, so the extra is always 0.
			intent.putExtra("transfer_state", tf.getStatus());
			service.sendBroadcast(intent);
		}
	}
}
