/* Stand-in for the AdMob SDK's ad sizes: b is the banner. */
package com.google.ads;

public class AdSize {
	public static final AdSize b = new AdSize();
}
