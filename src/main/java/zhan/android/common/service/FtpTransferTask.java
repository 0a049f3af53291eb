/*
 * Runs one FTP command per task on a worker thread and hands {command, "true"/"false"} to a
 * TaskCallback on the UI thread. For the directory commands 'retrd' and 'stord', the task passes
 * itself to ConnectionState as listener. The transfer's callbacks then add to the counters in its
 * fields and redraw one notification titled with an arrow and the entry name; tapping it opens
 * FtpClientPagerSupport at the remote and local paths. onStart must run before onError, recover,
 * onFileDone, onBytesTransferred or onAllDone, since these reuse the notification it creates.
 */
package zhan.android.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

import zhan.android.aircable.client.FtpClientPagerSupport;
import zhan.android.common.R;
import zhan.ftp.core.ConnectionState;
import zhan.ftp.core.ExtendedTaskListener;
import zhan.ftp.core.Listing;
import zhan.net.FileUtils;

/**
 * Runs an FTP command in the background and shows the transfer progress as a notification.
 */
public final class FtpTransferTask extends AsyncTask implements ExtendedTaskListener {
	private Context context;
	private ConnectionState ftpClient;
	/**
	 * Set only by 'retrd'; false means an upload. It picks the arrow in every title and the path
	 * mapping in buildIntent.
	 */
	private boolean download;
	/**
	 * Zero until the first onStop call; all speed and time-left figures measure from here.
	 */
	private long startTime ;
	/**
	 * Sum of listing sizes collected by process(); gives the remaining bytes and the final
	 * summary.
	 */
	private long totalBytes ;
	private int fileCount;
	/**
	 * Running total of bytes reported through onBytesTransferred.
	 */
	private long transferredBytes ;
	/**
	 * Time of the last progress redraw, used to throttle redraws in onBytesTransferred.
	 */
	private long lastNotifyTime ;
	private NotificationManager notificationManager;

	private Notification notification;
	/**
	 * The command array last run; index 2 is the entry name that every notification title uses.
	 */
	private String[] args;
	private final TaskCallback callback;

	public FtpTransferTask(Context activity,
			ConnectionState client, TaskCallback callback) {
		context=activity;
		ftpClient=client;
		this.callback = callback;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Only the branch whose name matches element 0, ignoring case, runs, with the remaining
	 * elements as arguments. 'retrd', 'stord', 'conn' and 'disconn' report true whenever no
	 * IOException escapes; 'dele', 'rmd', 'mkd' and 'rename' report the boolean ConnectionState
	 * returns. An unknown command or an IOException leaves "false".
	 */
	private String[] runCommand(String... cmdAndArgs) {
		args = cmdAndArgs;
		String cmd = cmdAndArgs[0] ;
		String[] rv ={cmd,Boolean.toString(false)};//返回事件+成败状态
        
		// Java evaluates arguments left to right, so successive i++ reads elements 1, 2, 3 in
		// order; {"retrd", remote, name, local} calls retrieveDirectory(remote, name, local).
		int i = 1;
		try {
			if(cmd.equalsIgnoreCase("dele")){
                rv[1]=Boolean.toString(ftpClient.deleteFile(cmdAndArgs[i++]));
            }
            if(cmd.equalsIgnoreCase("rmd")){
            	rv[1]=Boolean.toString(ftpClient.removeDirectory(cmdAndArgs[i++]));
            }
            if(cmd.equalsIgnoreCase("mkd")){
            	rv[1]=Boolean.toString(ftpClient.makeDirectory(cmdAndArgs[i++]));
            }
            if(cmd.equalsIgnoreCase("retrd")){
                // Set before retrieveDirectory starts calling back, because onStart builds the
                // title arrow from it.
                download=true;
                ftpClient.retrieveDirectory(cmdAndArgs[i++],cmdAndArgs[i++],
                		cmdAndArgs[i++],this);
                rv[1]=Boolean.toString(true);
            }
            if(cmd.equalsIgnoreCase("stord")){
                ftpClient.storeDirectory(cmdAndArgs[i++],cmdAndArgs[i++],
                		cmdAndArgs[i++],this);
                rv[1]=Boolean.toString(true);
            }
            if(cmd.equalsIgnoreCase("rename")){
                rv[1]=Boolean.toString(ftpClient.rename(cmdAndArgs[i++],cmdAndArgs[i++]));
            }
            if(cmd.equalsIgnoreCase("conn")){
            	ftpClient.connect(cmdAndArgs[i++]);
            	rv[1]=Boolean.toString(true);
            }
            if("disconn".equalsIgnoreCase(cmd)){
            	ftpClient.disconnect();
            	rv[1]=Boolean.toString(true);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rv;
	}

	@Override
	protected Object doInBackground(Object... args) {
		// AsyncTask hands over an Object[]; copying into a String[] suits runCommand's varargs,
		// and a non-String argument throws ArrayStoreException here.
		return runCommand(java.util.Arrays.copyOf(args, args.length, String[].class));
	}
	@Override
	protected void onPostExecute(Object result) {
		String[] rets = (String[])result;
		// Runs on the UI thread: logs an analytics event named by the command, then gives the
		// result to the callback, which may start the next command.
		MobclickAgent.onEvent(context, rets[0]);
		if(callback!=null)callback.onResult(rets);
	}
	@Override
	protected void onPreExecute() {
		if(callback!=null)callback.onTaskStarted();
		super.onPreExecute();
	}

	@Override
	public void onStart() {
		// Only the first call builds the notification; later calls leave it unchanged.
		if (notification == null) {
			String ntfTitle = (download?"↓":"↑")+args[2];
			notification = new Notification();
			notification.icon = android.R.drawable.ic_menu_save;
			notification.tickerText = ntfTitle;
			PendingIntent tp = PendingIntent.getActivity(context, 0, buildIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, ntfTitle, context.getString(R.string.dir_transfer_preparing), tp);
			// The title's hash is the notification id, so each later update with the same title
			// replaces this notification.
			notificationManager.notify(ntfTitle.hashCode(), notification);
		}
	}

	@Override
	public void onError(Exception e) {
		String ntfTitle = (download?"↓":"↑")+args[2];
        notification.icon = android.R.drawable.ic_dialog_alert;
        PendingIntent tp = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, ntfTitle, e.getMessage(), tp);
        notificationManager.notify(ntfTitle.hashCode(), notification);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public boolean onBytesTransferred(int v) {
		transferredBytes+=v;
		// Redraws at most once every two seconds; onFileDone redraws regardless.
		if(System.currentTimeMillis() - lastNotifyTime > 2000L){
			updateProgressNotification();
		}
		return false;
	}

	@Override
	public boolean process(Stack<Listing> paths) {
		// Each listing adds its byte size and entry count, so totalBytes and fileCount cover every
		// listing passed in.
		for (Listing ls : paths) {
			totalBytes += ls.size;
			fileCount += ls.entries.size();
		}
		return false;
	}

	@Override
	public boolean onFileDone() {
		updateProgressNotification();
		return false;
	}

	@Override
	public boolean recover(Exception e) {
		String ntfTitle = (download?"↓":"↑")+args[2];
        notification.icon = android.R.drawable.ic_dialog_alert;
        PendingIntent tp = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, ntfTitle, e.getMessage(), tp);
        notificationManager.notify(ntfTitle.hashCode(), notification);
        return true;
	}

	@Override
	public boolean onAllDone() {
		String ntfTitle = (download?"↓":"↑")+args[2];
		Intent intent = buildIntent();
		PendingIntent tp = PendingIntent.getActivity(context, 0, intent , PendingIntent.FLAG_UPDATE_CURRENT);
		String ticker = String.format(context.getString(R.string.dir_transfer_done), fileCount
                , FileUtils.byteSize(totalBytes));
		notification.setLatestEventInfo(context, ntfTitle, ticker,tp);
		// Auto-cancel makes a tap dismiss the finished notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(ntfTitle.hashCode(), notification);
		// Math.max(1, …) keeps the division defined when start and end fall in the same
		// millisecond.
		int timeUsed = (int) Math.max(1, System.currentTimeMillis() - startTime);
		int averageSpeed = (int)(totalBytes * 1000 / timeUsed);
        HashMap<String, String> rcord = new HashMap<String, String>();
        // Buckets for the analytics event: size rounds down to a multiple of 2 MB and speed to a
        // multiple of 5 KB/s. E.g. 5,242,880 bytes gives 5242880/2097152 = 2, times 2 = ">=4MB";
        // 12,000 B/s gives 12000/5120 = 2, times 5 = ">=10KB/s".
        rcord.put("size", ">=" + (totalBytes / (1024 * 1024 * 2) * 2) + "MB");
        rcord.put("speed", ">=" + (averageSpeed / (1024 * 5) * 5) + "KB/s");
        MobclickAgent.onEvent(context, "tran_dir", rcord);
		return false;
	}

    /**
     * Display progress notification.
     */
    private void updateProgressNotification() {
        // Speed is bytes per second since startTime and timeLeft is in milliseconds; e.g.
        // 1,000,000 of 3,000,000 bytes after 4,000 ms gives 250,000 B/s and 2,000,000*1000/250,000
        // = 8,000 ms left.
        int timeUsed = (int) Math.max(1, System.currentTimeMillis() - startTime);
        int averageSpeed = (int) (transferredBytes * 1000 / timeUsed);
        // Math.max(1, …) keeps the division defined before any bytes arrive.
        int timeLeft = (int) ((totalBytes - transferredBytes) * 1000 / Math.max(1, averageSpeed));
        String sTimeLeft = FileUtils.formatDuration(timeLeft);

        String title = (download?"↓":"↑")+args[2];
        Intent intent = buildIntent();
        PendingIntent tp = PendingIntent.getActivity(context, 0, intent , PendingIntent.FLAG_UPDATE_CURRENT);
        String ticker = String.format(context.getString(R.string.dir_transfer_progress), sTimeLeft, FileUtils.byteSize(averageSpeed));
        notification.setLatestEventInfo(context, title, ticker,tp);
        notificationManager.notify(title.hashCode(), notification);
        // Stamping the time here lets onBytesTransferred measure its two-second gap from the last
        // redraw, including one made by onFileDone.
        lastNotifyTime = System.currentTimeMillis();
    }

	@Override
	public final void onStop() {
		// Only the first call stamps startTime; later calls keep it.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
	}

	private Intent buildIntent() {
        Intent in = new Intent(context, FtpClientPagerSupport.class);
        String addr = ("ftp://")+ftpClient.getHost()+":"+ftpClient.getPort();
        if(download){
        	in.putExtra("_rPath", args[1]);
        	in.putExtra("_path", args[3]);
        	in.putExtra("_main", "_upload");
        	in.setData(Uri.parse(addr));
        }else{
        	in.putExtra("_rPath", args[3]);
        	in.putExtra("_path", args[1]);
        	in.putExtra("_main", "_download");
        	in.setData(Uri.parse(addr));
        }
        return in;
    }
}
