/*
 * Runs the embedded FtpServer as an Android service and turns its transfer callbacks into
 * notifications, broadcasts, history rows and analytics events. onCreate reads port and root
 * directory from preferences, builds the static server and registers CommandReceiver; onStart
 * calls startServer, which, while Wi-Fi or a hotspot is active, copies the preference switches
 * into the server's option and privilege bit masks and runs the server on a new thread. The server
 * then calls back through TransmissionListener: onFileOpened creates per-file progress state keyed
 * by the path's hash code, onProgress updates it, and onTransferDone or onTransferInterrupted
 * closes it out. Start and stop events reach ServiceHandler as ON_STARTED and ON_STOP messages.
 */
package zhan.android.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import zhan.android.aircable.cp.TransportHistContract;
import zhan.android.aircable.history.HistoryDatabase;
import zhan.android.common.AndroidUtils;
import zhan.android.common.ClipboardUtils;
import zhan.android.common.R;
import zhan.ftp.server.FtpServer;
import zhan.ftp.server.TransmissionListener;
import zhan.net.FileUtils;
import zhan.net.MulticastBroadcaster;

public class FTPService extends Service implements TransmissionListener {
    /**
     * Static, so one server is shared by every FTPService object in the process; startServer and
     * stopServer lock on it, and each onCreate replaces it.
     */
    static FtpServer server;
    public final IBinder binder = new FtpBinder(this);
    private PrefsAuthenticator authenticator;
    /**
     * Set under the server lock by startServer and stopServer. It covers the gap between launching
     * the server thread and the server reporting itself running, so a second start in that window
     * only calls onServerStarted instead of launching another thread.
     */
    private boolean running;
    /**
     * Progress state per transfer, keyed by the hash code of the absolute path with any .filepart
     * suffix removed; onFileOpened adds entries only while notifications are enabled, and
     * onTransferDone removes them.
     */
    private Map<Integer, TransferInfo> transfers = new HashMap<Integer, TransferInfo>();

    @Override
    public void onCreate() {
        Log.v("FTPService", "onCreate");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Port defaults to 2121 and root to AndroidUtils.getStoragePath when unset; a root that
        // does not exist falls back to external storage.
        int port = prefs.getInt("key_ftp_port", 2121);
        String path = prefs.getString("key_ftp_root", prefs.getString("key_ftp_root", AndroidUtils.getStoragePath(this)));
        if(!new File(path).exists()) {
        	path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // The root reaches the FTP code through the zhan.ftp.base system property, set before the
        // server is built with only an empty Properties and the port.
        System.setProperty("zhan.ftp.base", path);
        authenticator = new PrefsAuthenticator(this);
        server = new FtpServer(new Properties(), port);
        server.setTransmissionListener(this);
        server.setAuthenticator(authenticator);

        // CommandReceiver gets property changes, Wi-Fi state changes and the close action until
        // onDestroy unregisters it.
        IntentFilter reload = new IntentFilter();
        reload.addAction("zhan.aircable.android.FTPService.PROPERTIES_CHANGED");
        reload.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        reload.addAction("zhan.aircable.android.Service.CLOSE");
        registerReceiver(commandReceiver, reload);
    }
    @Override
    public void onStart(Intent dummy, int startId) {
        Log.v("FTPService", "onStart");
        startServer();
    }
    @Override
    public void onDestroy() {
        Log.v("FTPService", "onDestroy");
        stopServer();
        unregisterReceiver(commandReceiver);
        HistoryDatabase.getInstance(this).close();
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.v("FTPService", "onBind");
        return binder;
    }

    /**
     * Replies through the broadcaster field with the local IP and the server port, for example
     * "receiveHost <ip> 2121" for a server on the default port.
     */
    public void handle_getHost(MulticastBroadcaster b, String data, StringTokenizer st) {
        Log.d("FTPService", data);
        broadcaster.send("receiveHost " + AndroidUtils.getLocalIpAddress() + " " + server.getPort());
    }


    /**
     * Bit 1 of the server option mask follows key_enable_utf8, whose default is the
     * default_enable_utf8 string resource parsed as a boolean; for example, options 6 become 7
     * with UTF-8 on, and 7 become 6 with it off. It then calls applyEncoding so the charset
     * matches the flag.
     */
    final void applyUtf8Option() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean white = prefs.getBoolean("key_enable_utf8", Boolean.valueOf(getString(R.string.default_enable_utf8)));
        int o = server.getOpt();
        o = white ? o | 1 : o & (~1);
        server.setOpt(o);
        applyEncoding();
    }

    final void applyEncoding() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean cn = Boolean.valueOf(getString(R.string.default_enable_utf8));
        // The fallback is GBK when the country code is CN and BIG5 otherwise; this encoding is
        // used only while UTF-8 is off.
        String e = prefs.getString("key_encoding", "CN".equals(AndroidUtils.getCountryCode(this)) ? "GBK" : "BIG5");
        boolean white = prefs.getBoolean("key_enable_utf8", cn);
        if(!white) {
            server.setEncoding(e);
        } else {
            server.setEncoding("UTF-8");
        }
    }

    /**
     * Privilege bit 1 is set unless key_prevent_deleting is true; for example, 15 becomes 14 when
     * deleting is prevented.
     */
    final void applyPreventDeleting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean prevent = prefs.getBoolean("key_prevent_deleting", false);
        int permit = server.getPrivilege();
        permit = prevent ? permit &(~1) : permit | 1;
        server.setPrivilege(permit);
    }

    /**
     * Privilege bit 2 is set unless key_prevent_receiving is true; 15 becomes 13 when receiving is
     * prevented.
     */
    final void applyPreventReceiving() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean prevent = prefs.getBoolean("key_prevent_receiving", false);
        int permit = server.getPrivilege();
        permit = prevent ? permit & (~2) : permit | 2;
        server.setPrivilege(permit);
    }

    /**
     * Privilege bit 8 follows key_anonymous, which defaults to true, so the bit is on unless the
     * preference is turned off.
     */
    final void applyAnonymous() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean permit = prefs.getBoolean("key_anonymous", true);
        int privilege = server.getPrivilege();
        privilege = permit  ?  privilege | 8 : privilege & (~8);
        server.setPrivilege(privilege);
    }

    /**
     * Privilege bit 0x10 is set only while key_display_hidden is true; 15 becomes 31 when it is
     * on.
     */
    final void applyDisplayHidden() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean display = prefs.getBoolean("key_display_hidden", false);
        int privilege = server.getPrivilege();
        privilege = display  ? privilege | 0x10 : privilege & (~0x10);
        server.setPrivilege(privilege);
    }

    /**
     * Privilege bit 4 is set unless key_prevent_sending is true; 15 becomes 11 when sending is
     * prevented.
     */
    final void applyPreventSending() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean prevent = prefs.getBoolean("key_prevent_sending", false);
        int permit = server.getPrivilege();
        permit = prevent ? permit & (~4) : permit | 4;
        server.setPrivilege(permit);
    }

    /**
     * Channel that handle_getHost sends its replies on.
     */
    MulticastBroadcaster broadcaster;
    private BroadcastReceiver commandReceiver = new CommandReceiver(this);

    /**
     * Shared by all transfers, so progress notifications are limited to one per second in total
     * rather than per file; it starts at construction time, so the first update waits at least a
     * second.
     */
    private long lastNotifyTime = System.currentTimeMillis();

    /**
     * Clears running and stops the server under the same lock that startServer takes; does nothing
     * when no server has been built.
     */
    public final void stopServer() {
        if (server != null) {
            synchronized (server) {
                running = false;
                server.stop();
            }
        }
    }

    @Override
    public final void onProgress(File file, int progress, boolean rec) {
        String filepart = file.getAbsolutePath();
        // Cuts the path at .filepart so the partial and final file share one map key and one
        // notification id.
        int pos = filepart.indexOf(".filepart");
        if(pos != -1) {
            filepart = filepart.substring(0, pos);
        }
        boolean noti = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_tran_notify_flag", true);
        long time = System.currentTimeMillis();
        TransferInfo info = transfers.get(filepart.hashCode());
        long speed = 0;
        long transfered =  0;
        if(info != null) {
            info.bytesDone += progress;
            speed = info.bytesDone * 1000 / Math.max(1, time - info.startTime);
            transfered = info.bytesDone;
        }
        if(noti && (System.currentTimeMillis() - lastNotifyTime) > 1000 ) {
            lastNotifyTime = System.currentTimeMillis();
            // Receiving shows speed and bytes so far; sending shows speed and the remaining time
            // computed as (length - done) * 1000 / speed, for example 10,000,000 bytes left at
            // 2,000,000 per second gives 5000.
            String content = this.getString(rec ? R.string.notify_receiving : R.string.notify_sending, FileUtils.formatSize(speed), rec ? FileUtils.formatSize(transfered) : FileUtils.formatTime((file.length() - transfered) * 1000 / Math.max(1, speed)));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Reuses the notification created in onFileOpened when there is one; posting under the
            // same hash id replaces the earlier one.
            Notification notification = info == null ? new Notification() : info.notification;
            PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            notification.icon = rec ? android.R.drawable.ic_menu_save : android.R.drawable.ic_menu_upload;
            notification.setLatestEventInfo(this, file.getName(), content, pending);
            manager.notify(filepart.hashCode(), notification);
        }
    }

    @Override
    public final void onFileOpened(File f, String c) {
        boolean rec = c.toUpperCase(Locale.US).startsWith("STOR");
        Intent i = new Intent("zhan.aircable.android.FTPService.TRANSFERING");
        String filepart = f.getAbsolutePath();
        int pos = filepart.indexOf(".filepart");
        if(pos != -1) {
            filepart = filepart.substring(0, pos);
        }
        i.putExtra("_FILE_PATH", filepart);
        i.putExtra("_IS_RECEIVE", rec);
        sendBroadcast(i);
        boolean noti = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_tran_notify_flag", true);
        if(noti) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();
            PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            notification.icon = rec ? android.R.drawable.ic_menu_save : android.R.drawable.ic_menu_upload;
            String content = getString(rec ? R.string.notify_receiving : R.string.notify_sending, "0", "0");
            notification.tickerText = content;
            notification.setLatestEventInfo(this, f.getName(), content, pending);
            manager.notify(filepart.hashCode(), notification);
            TransferInfo info = new TransferInfo();
            info.startTime = System.currentTimeMillis();
            info.notification = notification;
            transfers.put(filepart.hashCode(), info);
        }
        // Keeps the last name with its leading separator, so "/docs/a.TXT" gives "/a.TXT" and the
        // suffix after the last dot, lower-cased, is "txt"; a name with no dot reports "unknown".
        final String path = filepart.substring(Math.max(filepart.lastIndexOf("/"), filepart.lastIndexOf("\\")));
        final HashMap<String, String> map = new HashMap<String, String>();
        String s = "unknown";
        int pos2 = path.lastIndexOf(".");
        if (pos2 != -1) s = path.substring(pos2+1);
        map.put("cmd", rec ? "recv" : "send");
        map.put("suffix", s.toLowerCase());
        MobclickAgent.onKVEventBegin(this, "tran", map, filepart);
    }

    @Override
    public final void onCommand(String c) {
        Intent i = new Intent("zhan.aircable.android.FTPService.COMMAND_COMPLETED");
        i.putExtra(Intent.EXTRA_TEXT, c);
        sendBroadcast(i);
    }

    /**
     * Does nothing unless Wi-Fi or a hotspot is active. A server that is running or still starting
     * only reports onServerStarted again; a stopped one is marked running, gets every
     * preference-driven bit reapplied, and runs on a new thread, so preference changes take effect
     * on each fresh start.
     */
    public final void startServer() {
        if (!AndroidUtils.isWifiOrHotspotActive(this)) {
            return;
        }
        if (server != null) {
            synchronized (server) {
                if(running || !server.isStopped()) {
                    onServerStarted();
                } else {
                    running = true;
                    applyPreventDeleting();
                    applyPreventReceiving();
                    applyPreventSending();
                    applyAnonymous();
                    applyDisplayHidden();
                    applyUtf8Option();
                    applyEncoding();
                    new Thread(server).start();
                }
            }
        }
    }

    /**
     * Treats a missing server as stopped; it locks on the service itself, not on server as
     * startServer does.
     */
    public final synchronized boolean isServerStopped() {
        return server != null ? server.isStopped() : true;
    }
    static final  int ON_STOP = 0;
    static final int ON_STARTED = 1;
    /**
     * ServiceHandler receives ON_STARTED and ON_STOP as empty messages, which moves these events
     * off the server's thread onto the handler's looper.
     */
    Handler handler = new ServiceHandler(this);

    @Override
    public final void onServerStarted() {
        Log.d("FTPService", "onServerStarted");
        handler.sendEmptyMessage(ON_STARTED);
    }
    @Override
    public final void onStop() {
        handler.sendEmptyMessage(ON_STOP);
    }

    @Override
    public final void onTransferDone(File file, String c) {
        String filepart = file.getAbsolutePath();
        boolean rec = c.toUpperCase(Locale.US).startsWith("STOR");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean noti = prefs.getBoolean("key_tran_notify_flag", true);

        if(noti) {
            TransferInfo info = transfers.remove(filepart.hashCode());
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = info == null ? new Notification() : info.notification;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            Intent intent = ClipboardUtils.findOpenIntent(file);
            // Prefers the intent from findOpenIntent and falls back to a generic open intent when
            // it returns null.
            PendingIntent pending = PendingIntent.getActivity(this, 0, intent != null ? intent : ClipboardUtils.createOpenIntent(file), PendingIntent.FLAG_UPDATE_CURRENT);
            notification.icon = rec ? android.R.drawable.ic_menu_save : android.R.drawable.ic_menu_upload;
            notification.tickerText = this.getString(R.string.notify_transfer_done, FileUtils.formatSize(file.length()));
            notification.setLatestEventInfo(this, file.getName(), notification.tickerText, pending);
            manager.notify(filepart.hashCode(), notification);
        }
        if(prefs.getBoolean("key_save_hist_flag", true)) {
            final ContentValues values = new ContentValues();
            values.put("path", filepart);
            // type is 1 for received files and 0 for sent ones.
            values.put("type", rec ? 1 : 0);
            values.put("hist_date", System.currentTimeMillis());
            getContentResolver().insert(TransportHistContract.tranHistsUri, values);
        }
        Intent i = new Intent("zhan.aircable.android.FTPService.TRANSFERED");
        i.putExtra("_FILE_PATH", filepart);
        i.putExtra("_IS_RECEIVE", rec);
        sendBroadcast(i);
        MobclickAgent.onKVEventEnd(this, "tran", filepart);
        HashMap<String, String> map = new HashMap<String, String>();
        // The size label rounds down to an even number of megabytes: a 5 MB file gives 5,242,880 /
        // 2,097,152 = 2, times 2 = "4MB", and anything under 2 MB gives ">=0MB".
        map.put("size", ">=" + file.length() / (2 * 1024 * 1024) * 2 + "MB");
        MobclickAgent.onEvent(this, "tran_file", map);
        long count = prefs.getLong("key_file_count", 0);
        // commit writes the counter synchronously on the calling thread.
        prefs.edit().putLong("key_file_count", count + 1).commit();
        new Thread(new UploadNotifyTask(this, filepart, c)).start();
    }

    @Override
    public final void onTransferInterrupted(File file, String c) {
        String filepart = file.getAbsolutePath();
        boolean rec = c.toUpperCase().startsWith("STOR");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = rec ? android.R.drawable.ic_menu_save : android.R.drawable.ic_menu_upload;
        String content = this.getString(R.string.notify_transfer_interrupted);
        notification.tickerText = content;
        notification.setLatestEventInfo(this, file.getName(), notification.tickerText, pending);
        manager.notify(filepart.hashCode(), notification);
    }
}
