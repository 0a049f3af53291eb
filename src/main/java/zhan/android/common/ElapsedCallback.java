/*
 * Callback that checkIntervalElapsed runs when no time is stored yet or the threshold has passed.
 */
package zhan.android.common;

public interface ElapsedCallback {

	void onElapsed();
}
