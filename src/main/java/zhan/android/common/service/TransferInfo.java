package zhan.android.common.service;

import android.app.Notification;

/**
 * Progress of one FTP transfer and its notification.
 */
final class TransferInfo {
	long startTime;
	long bytesDone;
	Notification notification;
}
