/* Stand-in for the HTTP server library's web server: NanoHTTPD's SimpleWebServer over the given roots. */
package a.a.a;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;
import fi.iki.elonen.WebServerPlugin;

import java.io.File;
import java.util.List;
import java.util.Map;

public class v extends SimpleWebServer {

	/** The setting zhan.http.host, where given, names the address to listen on instead (a run on this machine). */
	public v(String host, int port, List<File> roots) {
		super(System.getProperty("zhan.http.host", host), port, roots, true);
	}

	/**
	 * Registers the plug-in for the mime type and the URIs ending like the index files, e.g. "*.jo".
	 */
	public static void registerPlugin(String[] indexFiles, String mime, final ab plugin) {
		registerPluginForMimeType(indexFiles, mime, new WebServerPlugin() {
			@Override
			public boolean canServeUri(String uri, File root) {
				return true;
			}

			@Override
			public void initialize(Map<String, String> options) {
			}

			@Override
			public Response serveFile(String uri, Map<String, String> headers, IHTTPSession session, File file, String mimeType) {
				return plugin.serve(uri, headers, session.getParms());
			}
		}, null);
	}

	/**
	 * The file as a response, honouring Range and If-None-Match.
	 */
	public Response serveFile(Map<String, String> headers, File f, String mime) {
		try {
			java.lang.reflect.Method serveFile = SimpleWebServer.class.getDeclaredMethod("serveFile", String.class, Map.class, File.class, String.class);
			serveFile.setAccessible(true);
			return (Response) serveFile.invoke(this, f.getPath(), headers, f, mime);
		} catch (Exception e) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.toString());
		}
	}
}
