package zhan.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import zhan.ftp.core.ConnectionState;

public class FTPClientService extends Service {

	public final IBinder binder = new LocalBinder(this);
	public final void connectLogin(final String u, final String host, final String port, final String pass) throws java.io.IOException {
		ConnectionState conn = new ConnectionState();	
		DownloadListener d = new DownloadListener(this, conn, host, port, pass);
		new FtpTransferTask(this, conn, d)
			.execute("conn", u);
	}
	
	public final void connectLoginAlt(final String u, final String host, final String port, final String pass) throws java.io.IOException {
		ConnectionState conn = new ConnectionState();
		UploadListener d = new UploadListener(this, conn, host, port, pass);
		new FtpTransferTask(this, conn, d)
			.execute("conn", u);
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
