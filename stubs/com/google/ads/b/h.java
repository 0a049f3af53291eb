/* Stand-in for the AdMob SDK's mediation extra parameters: an empty bound. */
package com.google.ads.b;

public interface h {
}
