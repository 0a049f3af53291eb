/*
 * Receives an FTP task's start and its {command, success} result.
 */
package zhan.android.common.service;

public interface TaskCallback {
	public void onResult(String[] result);
	
	public void onTaskStarted();
}
