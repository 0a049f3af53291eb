/* Stand-in for the HTTP server library's plug-in interface: answers the URIs it was registered for. */
package a.a.a;

import java.util.Map;

public interface ab {
	o a(String uri, Map<String, String> headers, Map<String, String> parms);
}
