/* Stand-in for the Waps points wall's callback. */
package cn.waps;

public interface e {
	void removeAds();

	void showMessage(String message);
}
