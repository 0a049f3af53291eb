package zhan.ftp.core;

import java.util.Stack;

/**
 * 带自定义回调的监听器
 */
public abstract interface ExtendedTaskListener extends TaskListener {

	public abstract boolean isActive();

	public abstract boolean isReady();

	/**
	 * Receives the caller's stack of listings.
	 */
	public abstract boolean process(Stack<Listing> paramStack);

	public abstract void onFinish();

}
