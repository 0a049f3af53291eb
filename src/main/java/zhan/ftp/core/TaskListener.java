/*
 * Callbacks for a task's start, stop, errors, recovery and transferred bytes.
 */
package zhan.ftp.core;

/**
 * Task监听器
 */
public interface TaskListener {

	void onError(Exception ex);

	boolean onBytesTransferred(int bytes);

	boolean recover(Exception ex);

	void onStart();

	void onStop();

}
