/* Stand-in for the HTTP server library's response: a NanoHTTPD response. */
package a.a.a;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

public class o {

	final NanoHTTPD.Response response;

	o(NanoHTTPD.Response response) {
		this.response = response;
	}

	public o(p status, String mime, String text) {
		this(NanoHTTPD.newFixedLengthResponse(status.status, mime, text));
	}

	public o(p status, String mime, InputStream data) {
		this(NanoHTTPD.newChunkedResponse(status.status, mime, data));
	}

	public void a(String name, String value) {
		response.addHeader(name, value);
	}
}
