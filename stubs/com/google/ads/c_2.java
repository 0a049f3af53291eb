/* Stand-in for the AdMob SDK's ad listener: a() ad shown, b() ad gone. */
package com.google.ads;

public interface c_2 {
	void a();

	void b();
}
