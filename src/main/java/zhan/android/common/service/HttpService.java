/*
 * Answers requests whose URI names a handler, e.g. "/file.jo", by calling the public method
 * handle_<name> of this service through reflection with the header and parameter maps. File
 * handlers resolve client paths against the static rootPath and reject anything outside it.
 * onCreate reads the port and root from preferences, builds the server object, registers a
 * receiver and triggers the webapp download or update check. The server is started only by onStart
 * through startServerIfEnabled; onDestroy stops it and unregisters the receiver.
 */
package zhan.android.common.service;

import a.a.a.ab;
import a.a.a.u;
import a.a.a.v;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhan.android.common.AndroidUtils;
import zhan.android.common.R;
import zhan.net.FileInfoJson;

/**
 * Service that runs HTTP Server
 */
public class HttpService extends Service implements ab {
    
	/**
	 * Signature every handler must have: the header map, then the parameter map.
	 */
	private static final Class<?>[] handlerParamTypes = { Map.class, Map.class };

	/**
	 * Static, so checkInsideRoot and every handler see the root stored by the latest onCreate; "/"
	 * applies until then.
	 */
	static String rootPath = "/";

	/**
	 * HTTP server.
	 */
	v server;

	/**
	 * Binder instance.
	 */
	public final IBinder binder = new HttpServiceBinder(this);

	/**
	 * Broadcast receiver for preference, wifi and close events.
	 */
	private BroadcastReceiver receiver = new HttpServiceReceiver(this);

	/**
	 * Create a JSON response that wraps the data under "result".
	 * 
	 * @param status
	 *            Response's status
	 * @param objectData
	 *            Response's data
	 * @return JSON response
	 */
	private static Response toJsonResponse(
			final Status status, final Object objectData) {
		// Only String, JSONObject, JSONArray and Map values go under "result"; any other value,
		// including null, yields an empty object. A JSONException turns the reply into
		// INTERNAL_ERROR carrying whatever had been built.
		Response re =null;
		JSONObject jsonRet = new JSONObject();
		try {
			if (objectData instanceof String) {
				jsonRet.put("result", objectData.toString());
			}else if(objectData instanceof JSONObject){
				jsonRet.put("result", objectData);
			}else if(objectData instanceof JSONArray){
				jsonRet.put("result", objectData);
			}else if(objectData instanceof Map){
				jsonRet.put("result", objectData);
			}
			re= NanoHTTPD.newFixedLengthResponse(status, "text/json", jsonRet.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			re= NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/json",
					jsonRet.toString());
		}
		return re;
	}

	/**
	 * Ensure that the given file lies inside the configured root folder.
	 * 
	 * @param f
	 *            File requested by the client
	 */
	private static void checkInsideRoot(File f) {
		// A null or empty root turns the check off.
		if (rootPath == null || rootPath.length() == 0)
			return;
		try {
			// Canonical paths resolve ".." and symbolic links, so with root /sdcard a target
			// /sdcard/../data compares as /data and fails.
			String base = new File(rootPath).getCanonicalPath();
			String target = f.getCanonicalPath();
			// Requiring a trailing separator keeps /sdcard2 from passing as inside /sdcard.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (target.equals(base) || target.startsWith(prefix))
				return;
		} catch (IOException ignored) {
		}
		// Reached when the target lies outside the root or either path cannot be resolved; in a
		// handler the exception ends up as an error reply from serve.
		throw new IllegalArgumentException("invalid path");
	}

	/**
	 * Stop this service.
	 */
	final void stopHttpService() {
		stopService(new Intent(this, HttpService.class));
	}

	/**
	 * 开始自动下载webapp
	 */
	final void startWebappDownload() {
		// A separate thread keeps the download out of onCreate.
		new Thread(new WebappDownloadRunnable(this)).start();
	}

	/**
	 * Overridden {@link ab} method that delegates
	 * calls to <code>handle_Foo()</code> methods, where <code>Foo</code> is
	 * taken from the request URI.
	 */
	@Override
	public final Response serve(String uri, Map<String, String> header, Map<String, String> parms) {
		Response ret = null;

		try {
			
			System.out.println(uri);
			// Drops the leading '/' and everything from the last '.', e.g. "/file.jo" becomes
			// "file" and calls handle_file. A URI without '.' makes substring throw, which the
			// catch turns into an error reply.
			String methodName = uri.substring(1,uri.lastIndexOf('.'));//截去/和.jo
			// getMethod finds only public methods, so a handler must be public and take exactly
			// two Map parameters.
			ret = (Response) getClass().getMethod(
					"handle_" + methodName, handlerParamTypes).invoke(this, header, parms);
		} catch (Exception e) {//包括invoke handler方法时空指针及handler正常返回的exception
			e.printStackTrace();
			// The client gets INTERNAL_ERROR with the exception's message, if any, under "result".
			ret = toJsonResponse(Status.INTERNAL_ERROR, e.getMessage());
		}

		return ret;
	}

	/**
	 * Start HTTP server if enabled in preferences.
	 */
	public final void startServerIfEnabled() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Enabled unless "key_http_enable" is set to false.
		boolean enabled = settings.getBoolean("key_http_enable", true);

		if (server != null && enabled) {
			// Locking on server keeps concurrent callers from both acting on a server that is not
			// alive.
			synchronized (server) {
				if(!server.isAlive())
					u.a(server);
			}
		}
	}

	/**
	 * 关闭http服务
	 */
	public final void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * Serves the file named by the "parent" and "name" parameters under rootPath, or lists a
	 * folder as a JSON array. Both are URL-decoded; e.g. parent "/DCIM" and name "a.jpg" resolve
	 * to rootPath + "/DCIM/a.jpg". With no name, parent alone names the folder; with neither, the
	 * root is listed.
	 */
	public Response handle_file(Map<String, String> header, Map<String, String> parms) throws UnsupportedEncodingException {
		String dirPath = parms.get("parent");
		String fileName = parms.get("name");
		String mimetype = parms.get("mimetype");
		String encoding = "UTF-8";
		if(dirPath==null || "".equals(dirPath)){
			//name=null,parent==null
			//name!=null,parent==null
			dirPath = "";
		}else{
			dirPath = URLDecoder.decode(dirPath,encoding);
		}
		File f = new File(rootPath + dirPath);
		if(fileName == null || "".equals(fileName.trim())){
			//name==null,parent!=null 下载文件夹所有文件
			//name==null,parent==null 下载根目录所有文件
		}else{
			fileName = URLDecoder.decode(fileName,encoding);
			f = new File(f, fileName);
			//如果mimetype为空，猜测 (如当下载文件内容时)
			if(mimetype==null || "".equals(mimetype.trim())) mimetype = NanoHTTPD.getMimeTypeForFile(fileName);
		}
		// Checked before anything is listed or read.
		checkInsideRoot(f);
		// A type sent by the client is URL-decoded; when none is sent or guessed the type is
		// application/octet-stream.
		mimetype = mimetype==null || "".equals(mimetype.trim()) ? "application/octet-stream" : URLDecoder.decode(mimetype,encoding);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean f_display_hidden = settings.getBoolean("key_display_hidden",false);

		// The filter gets the key_display_hidden preference, default false.
		HiddenFileFilter filter = new HiddenFileFilter(this,f_display_hidden);
		File[] files = null;
		/////////////////////////////////////////////////////////////////
		//文件夹或文件不存在
		//文件夹内要遍历文件并将遍历后的以json格式返回
		//文件直接返回内容
		/////////////////////////////////////////////////////////////////
		//文件夹
		if(dirPath == null || "".equals(dirPath.trim()) || ("/".equals(dirPath) && (fileName==null || "".equals(fileName.trim())))){
			files = new File(rootPath).listFiles(filter);
		}else if(f.isDirectory()){
			files = f.listFiles(filter);
		}else if(f.isFile()){
			//设定outputstream,content-type,content-disposition
			//注意content-disposition默认为inline.若为下载文件则为attachment
			Response r =server.serveFile(header,f,mimetype);
			// octet-stream files go out as attachments and other types inline; e.g. mimetype
			// "image/png" with name "a.png" gives: inline; filename="a.png".
			String disposition = String.format("%1$s; filename=\"%2$s\"", 
					"application/octet-stream".equals(mimetype) ?"attachment" :"inline", fileName);
			System.out.println("Content-Disposition:" +disposition);
			System.out.println("mimetype:"+mimetype);
			r.addHeader("Content-Disposition", disposition);
			return r;
		}
        // Folders reach here with their filtered listing.
        return toJsonResponse(Status.OK,FileInfoJson.toJsonArray(files));
	}


	/**
	 * Returns a PNG for the "path" parameter under rootPath: a decoded thumbnail for image files,
	 * the app icon for names ending "apk" in any case, or the built-in file icon otherwise. The
	 * bitmap is compressed into memory, sent as a chunked response and then recycled.
	 */
	public Response handle_thumb(Map<String, String> header, Map<String, String> parms) {
	    String path = rootPath+parms.get("path");
	    checkInsideRoot(new File(path));
	    Bitmap thumb = null;
		if(AndroidUtils.isImageFile(path))
			thumb = AndroidUtils.decodeThumbnail(path);
		else if(path.toLowerCase(Locale.US).endsWith("apk")){
			Drawable icon = AndroidUtils.getApkIcon(this,path);
			// Bitmap.copy makes a separate bitmap, so the recycle in finally frees the copy and
			// not the drawable's own bitmap.
			if(icon!=null) thumb = ((BitmapDrawable)icon).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		}else thumb= BitmapFactory.decodeResource(getResources(), R.drawable.ic_file);
		Response r = null;
		//Bitmap compress有风险，要try{}finally{}才能确保资源被释放
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		// When no bitmap was obtained the client gets an error reply instead.
		if(thumb!=null){
			try{
				thumb.compress(Bitmap.CompressFormat.PNG,100, fos);
				ByteArrayInputStream fis = new ByteArrayInputStream(fos.toByteArray());
				r = NanoHTTPD.newChunkedResponse(Status.OK,"image/png",fis);
			}catch(Throwable e){
				r = NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR,"text/json","read img err");
			}finally{
				thumb.recycle();
			}
		}else{
			r = NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR,"text/json","read img err");
		}
		return r;
	}

	@Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
    	
    	File home = AndroidUtils.getAppDataDir(this, "webapp");
    	
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Port defaults to 2122 and the root to the storage path.
		int port = settings.getInt("key_http_port", 2122);
		rootPath = settings.getString("key_ftp_root", settings.getString("key_ftp_root", AndroidUtils.getStoragePath(this)));
		//register wwwroot as plugin handler for all Mime types
        List<File> wwwroots = new ArrayList<File>();
        wwwroots.add(home);
    	String[] PLUGIN_MIMETYPES = new String[]{"text/json"};
        Map<String,String> home_param = new HashMap<String,String>();
        
        // Registers this service with the index pattern "*.jo" for each listed type, here only
        // text/json.
        for (String mime : PLUGIN_MIMETYPES) {
        	String[] indexFiles = {"*.jo"};
        	System.out.print("# Found plugin for Mime type: \"" + mime + "\"");
        	System.out.print(" (serving index files: ");
        	for (String s : indexFiles) {
        		System.out.print(s + " ");
        	}
        	System.out.println(").");
        	v.registerPlugin(indexFiles, mime, this);
        }
        // Joins the canonical web roots with ':'; a root whose canonical path cannot be resolved
        // is left out.
        StringBuilder paths = new StringBuilder();
        for(File wr:wwwroots){
        	if (paths.length() > 0)
        		paths.append(":");
        	try {
        		paths.append(wr.getCanonicalPath());
        	} catch (IOException ignored) {
        	}
        }
        home_param.put("home", paths.toString());
        
		// Built here but not started; onStart starts it through startServerIfEnabled.
		server = new v(AndroidUtils.getLocalIpAddress(),port,wwwroots);
		
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zhan.aircable.android.FTPService.PROPERTIES_CHANGED");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction("zhan.aircable.android.Service.CLOSE");
        registerReceiver(receiver, intentFilter);

        // With no stored webapp version the webapp is fetched now; otherwise an update check runs
        // through AndroidUtils.checkIntervalElapsed under the key "_kuwp".
        if(settings.getInt("webappVersion", 0)<=0){
        	startWebappDownload();
        }else{
        	AndroidUtils.checkIntervalElapsed(this,"_kuwp",259200000L,new WebappUpdateCheck(this));
        }
    }

    @Override
    public void onDestroy() {
    	Log.d("HttpService","onDetroy");
        stopServer();
        unregisterReceiver(receiver);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each start request tries the server again; nothing happens if it is already alive or
        // disabled.
        startServerIfEnabled();
    }
}
