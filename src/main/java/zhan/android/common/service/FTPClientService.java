/*
 * Bound service that runs FTP client transfers. retrieveDirectory and storeDirectory each create a
 * fresh ConnectionState, wrap it in a DownloadListener or UploadListener that holds the paths and
 * name, and hand both to a new FtpTransferTask, which is executed with "conn" and the server url.
 * Clients reach the service through the LocalBinder returned by onBind.
 */
package zhan.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import zhan.ftp.core.ConnectionState;

public class FTPClientService extends Service {

	public final IBinder binder = new LocalBinder(this);
	public final void retrieveDirectory(final String url, final String remotePath, final String name, final String localPath) throws java.io.IOException {
		ConnectionState conn = new ConnectionState();	
		DownloadListener d = new DownloadListener(this, conn, remotePath, name, localPath);
		new FtpTransferTask(this, conn, d)
			.execute("conn", url);
	}
	
	public final void storeDirectory(final String url, final String localPath, final String name, final String remotePath) throws java.io.IOException {
		ConnectionState conn = new ConnectionState();
		UploadListener d = new UploadListener(this, conn, localPath, name, remotePath);
		new FtpTransferTask(this, conn, d)
			.execute("conn", url);
	}
    @Override
    public IBinder onBind(Intent intent) {
        Log.v("FTPClientService", "onBind");
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
