/*
 * Starts file transfers through TransferFile and observes them: each status report becomes a
 * notification keyed by the file path plus a broadcast carrying the status and path. Completed
 * transfers are also written to the transfer history provider when enabled. Callers reach the
 * service through its binder.
 */
package zhan.android.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import zhan.android.aircable.cp.TransportHistContract;
import zhan.android.common.AndroidUtils;
import zhan.android.common.ClipboardUtils;
import zhan.android.common.TransferFile;
import zhan.net.FileUtils;

public class TransferService
extends Service
implements Observer {

    /**
     * Applied to each TransferFile when it is created.
     */
    private String charset = "UTF-8";

    public final IBinder binder = new DownloadServiceBinder(this);

    /**
     * Saves to the app data folder under the URL's last path segment, e.g. "a.zip" from
     * ".../x/a.zip". CacheDownloadObserver gets its updates, so this service's update() is not
     * called for it.
     */
    public final void downloadToCache(String url) {

        String fn = url.substring(url.lastIndexOf("/")+1);
        TransferFile tf = new TransferFile(url,
                AndroidUtils.getAppDataDir(this, null).getAbsolutePath() , fn);
        tf.setEncoding(charset);
        tf.addObserver(new CacheDownloadObserver(this));
        tf.startDownload();
    }

    public final void uploadFile(String url, File file){
        TransferFile tf = new TransferFile(url, file);
        tf.addObserver(this);
        tf.setEncoding(charset);
        tf.startDownload();
    }

    /**
     * Passes total size 0, so the finished notification falls back to the bytes done.
     */
    public final void downloadToDefaultDir(String url , String command){
        startTransfer(url , AndroidUtils.getAppDataDir(this, null).getAbsolutePath() , 0L, command);
    }

    public final void startTransfer(String url , String location ,long totalSize , String cmd) {

        String fn = url.substring(url.lastIndexOf("/")+1);
        Log.d("DownloadService", fn);
        TransferFile tf = new TransferFile(url, location,fn);
        tf.addObserver(this);
        // The prefix, when set, replaces the file name in notification titles.
        tf.setNamePrefix(cmd);
        tf.setTotalSize(totalSize);
        tf.setEncoding(charset);
        tf.startDownload();
    }
    public final void setCharset(String cs){
        this.charset = cs;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DownloadService","bind");
        return binder;
    }

    @Override
    public void update(Observable ob, Object obj) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        TransferFile tf = ((TransferFile[])obj)[0];
        String title = tf.getFileName();
        String path = tf.getFilePath();
        NotificationManager ntfManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Notification ntf = new Notification();
        ntf.icon = android.R.drawable.ic_menu_save;
        ntf.tickerText= title;
    	String fn = tf.getNamePrefix()!=null?tf.getNamePrefix():title;
		// ↑ marks a transfer of a local file, ↓ any other.
		title = (tf.isLocal()?"↑":"↓") + fn;
		String desc;
		Intent intent ,broadcast;
		// 1: 传输中, 0: 完成, -1: 出错
        switch (tf.getStatus()){
            case 1:
            	intent = new Intent();
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                // E.g. "40% Size:" followed by bytes done and total, each formatted by
                // FileUtils.byteSize.
                desc = tf.getPercent()+"% Size:"+FileUtils.byteSize(tf.getBytesDone())+"/"+FileUtils.byteSize(tf.getTotalSize());
                ntf.setLatestEventInfo(this, title, desc, pi);
                ntfManager.notify(path.hashCode(), ntf);
                broadcast =new Intent("zhan.android.transfer.DOING_ACTION");
                break;
            case 0:
            	// A tap on the finished notification opens the file through ClipboardUtils' open
            	// intent.
            	intent = ClipboardUtils.getOpenIntent(new File(path));
            	ntf.flags |= Notification.FLAG_AUTO_CANCEL;
            	ntf.flags |= Notification.FLAG_SHOW_LIGHTS;
                PendingIntent pif = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // A total of 0, as from downloadToDefaultDir, falls back to the bytes done.
                long filesize =tf.getTotalSize()==0?tf.getBytesDone():tf.getTotalSize();
                desc = "100% "+FileUtils.byteSize(filesize);
                ntf.setLatestEventInfo(this, title, desc, pif);
                ntfManager.notify(path.hashCode(), ntf);
                // When key_save_hist_flag is true (the default), a history row records the path,
                // the direction (0 for a local file, 1 otherwise) and the time.
                if(settings.getBoolean("key_save_hist_flag", true)){
                	ContentValues values = new ContentValues();
                	values.put("path",path);
                	values.put("type",tf.isLocal()?0:1);
                	values.put("hist_date", System.currentTimeMillis());
                	getContentResolver().insert(TransportHistContract.tranHistsUri, values);
                }
                broadcast = new Intent("zhan.android.transfer.DONE_ACTION");
                break;
            case -1:
                // On error a tap views the source URL.
                intent = new Intent(Intent.ACTION_VIEW);
                Log.d("DownloadService",tf.getUrl());
                intent.setData(Uri.parse(tf.getUrl()));//获得源文件Uri
                ntf.flags |= Notification.FLAG_AUTO_CANCEL;
                ntf.flags |= Notification.FLAG_SHOW_LIGHTS;
                PendingIntent pif2 = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                ntf.setLatestEventInfo(this,title,"Transfer error.",pif2);
                ntfManager.notify(path.hashCode(), ntf);
            	broadcast =new Intent("zhan.android.transfer.ERROR_ACTION");
                break;
            default:
            	broadcast = null;
        }

        // Every broadcast carries the status and the file path.
        broadcast.putExtra("transfer_state", tf.getStatus());
        broadcast.putExtra(Intent.EXTRA_TEXT, path);
        sendBroadcast(broadcast);
    }
}
