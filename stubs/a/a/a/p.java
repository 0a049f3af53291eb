/* Stand-in for the HTTP server library's response status: NanoHTTPD's. */
package a.a.a;

import fi.iki.elonen.NanoHTTPD.Response.Status;

public enum p {
	OK(Status.OK), INTERNAL_ERROR(Status.INTERNAL_ERROR);

	final Status status;

	p(Status status) {
		this.status = status;
	}
}
