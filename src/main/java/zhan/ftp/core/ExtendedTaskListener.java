/*
 * Adds file-done, all-done, listing-stack processing and finish callbacks to TaskListener.
 */
package zhan.ftp.core;

import java.util.Stack;

/**
 * 带自定义回调的监听器
 */
public interface ExtendedTaskListener extends TaskListener {

	boolean onFileDone();

	boolean onAllDone();

	boolean process(Stack<Listing> listings);

	void onFinish();

}
