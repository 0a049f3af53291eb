/*
 * Observable byte counter: reportProgress stores a count and notifies observers with it as a Long.
 */
package zhan.net;

import java.util.Observable;

public final class DownloadProgress extends Observable {
	public long totalLength;
	public long downloadedLength;

	public final void reportProgress(long length) {
		downloadedLength = length;
		// Without setChanged, notifyObservers would send nothing.
		setChanged();
		notifyObservers(new Long(length));
	}
}
