/* Stand-in for the AdMob SDK's mediation server parameters: an empty bound. */
package com.google.ads.b;

public interface e {
}
