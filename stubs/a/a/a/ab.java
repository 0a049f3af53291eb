/* Stand-in for the HTTP server library's plug-in interface: answers the URIs it was registered for. */
package a.a.a;

import fi.iki.elonen.NanoHTTPD.Response;

import java.util.Map;

public interface ab {
	Response serve(String uri, Map<String, String> headers, Map<String, String> parms);
}
