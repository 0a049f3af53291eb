/* Stand-in for the HTTP server library's runner: starts a server on its own thread. */
package a.a.a;

import java.io.IOException;

public class u {

	public static void a(v server) {
		try {
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
