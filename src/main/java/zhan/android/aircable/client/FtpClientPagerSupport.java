/*
 * Runs a two-tab pager, a remote listing and a local browser, that moves files between an FTP
 * server and the device. It binds the transfer and FTP client services in onCreate and unbinds
 * them in onDestroy; single files go through TransferService, whole folders through
 * FTPClientService. The fragments call back through onItemSelected and onFileAction, which check
 * names against the last listing given to onFilesLoaded and may show a reminder dialog and then an
 * overwrite dialog before queuing work. Remote path, local path and current tab are kept in fields
 * and saved with instance state, and both paths go to preferences on destroy.
 */
package zhan.android.aircable.client;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.File;
import java.io.IOException;

import zhan.android.aircable.fragment.ConfirmDialogFragment;
import zhan.android.common.AndroidUtils;
import zhan.android.common.service.FTPClientService;
import zhan.android.common.service.TransferService;
import zhan.ftp.core.ConnectionState;
import zhan.ftp.core.FileStatus;
import zhan.net.FileUtils;

public class FtpClientPagerSupport extends SherlockFragmentActivity implements
        ViewPager.OnPageChangeListener, FileActionListener, LocalFileActionListener {

    private TabHost tabHost;
    private ViewPager viewPager;

    private TextView statusText;

    /**
     * Server URI from the launching intent or saved state; every transfer URL starts with the part
     * of its text before the path.
     */
    private Uri uri;

    private String localPath;

    private String remotePath;
    /**
     * Last remote listing, used only for name-clash checks; null until onFilesLoaded first runs.
     */
    private FileStatus[] items;

    private TabsAdapter tabHelper;
    SharedPreferences preferences;

    protected FTPClientService ftpClientService;
    protected TransferService transferService;

    /**
     * Both connections are bound in onCreate and released in onDestroy.
     */
    private ServiceConnection ftpConnection = new FtpServiceConnection(this);

    private ServiceConnection transferConnection = new DownloadServiceConnection(
            this);

    void queueUpload(File file) {
        String encoding = preferences.getString("_ftp_encoding", "UTF-8");

        String uriStr = uri.toString();

        // An empty URI path matches at the very end of the text, which leaves the whole URI as the
        // base.
        int i = uriStr.lastIndexOf(uri.getPath());
        String base = uriStr.substring(0, i);
        String r = file.getName();
        String path = "";
        if(remotePath.lastIndexOf("/") == remotePath.length() - 1)
            path = base + remotePath + r;
        else
            path = base + remotePath + "/" + r;

        transferService.setCharset(encoding);
        String converted = FileUtils.convertEncoding(path, encoding);
        Log.d("FtpClientPagerSupport", converted);
        transferService.uploadFile(converted, file);
    }

    /**
     * Asks before overwriting when the last listing holds a plain file (permission 0) with the
     * same name, leaving the OK listener to continue. Otherwise the upload is queued at once.
     */
    void confirmUpload(final FileBrowserFragment fileBrowserFragment, final File file) {
        if(hasMatchingItem(file,0)){


            new AlertDialog.Builder(this)
                    .setTitle(file.getName())
                    .setMessage(R.string.remote_file_exists)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok,
                            new UploadOverwriteListener(this, fileBrowserFragment, file))
                    .create().show();
        }
        else {
            queueUpload(file);
        }

    }

    /**
     * True when some entry of the last listing has exactly the file's name and the given
     * permission value. This class passes 0 for files and 1 for folders, and a null listing never
     * matches.
     */
    private boolean hasMatchingItem(File file, int permission) {
        if(items != null){
            for (FileStatus item : items) {
                Log.d("FtpClientPagerSupport", "item:" + item.getLink());
                if(file.getName().equals(item.getLink())){
                    if(item.getPermissions() == permission)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows an overwrite dialog when a same-named file already exists in localPath, otherwise
     * downloads at once. The if/else spans the whole builder chain.
     */
    void confirmDownload(final FtpFileListFragment fileListFragment, final FileStatus item) {
        String r = item.getLink();

        if(new File(localPath, r).exists())
        new AlertDialog.Builder(this)
                .setTitle(r)
                .setMessage(R.string.file_exist)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new TransferConfirmListener(this, fileListFragment, item))
                .create().show();
        else
            download(fileListFragment, item);
    }

    /**
     * Builds the download URL from the URI prefix, the fragment's current path and the item name,
     * encodes it with the charset preference, and hands the local path, size and name to the
     * transfer service.
     */
    void download(FtpFileListFragment fileListFragment, FileStatus item){
        String r = item.getLink();
        String p = "";
        // At the root the "/" is dropped so the URL does not get "//". The URI's own path is left
        // out, as the current path holds it: with "a.txt", root gives ftp://host:port + "/a.txt"
        // and "/pub" gives ftp://host:port + "/pub/a.txt".
        if(!"/".equals(fileListFragment.getCurrentPath()))
            p = fileListFragment.getCurrentPath();

        String converted = "";
        String uriStr = uri.toString();
        String path = uriStr.substring(0, uriStr.lastIndexOf(uri.getPath())) + p + "/";
        String encoding = preferences.getString("_ftp_encoding", "UTF-8");

        transferService.setCharset(encoding);
        converted = FileUtils.convertEncoding(path + r, encoding);
        transferService.startTransfer(converted, localPath, item.getSize(), r);
    }

    /**
     * Asks the FTP service to copy the named remote folder under remotePath into localPath. An
     * IOException is logged and shown as a long toast, with no retry.
     */
    void downloadFolder(FileStatus item){
        try {
            ftpClientService.retrieveDirectory(uri.toString(), remotePath, item.getLink(), localPath);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors downloadFolder: copies the named local folder under localPath into remotePath, with
     * the same error handling.
     */
    void uploadFolder(File file) {
        try {
            ftpClientService.storeDirectory(uri.toString(), localPath, file.getName(), remotePath);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With "key_upload_reminder" off (it defaults to on), goes straight to confirmUpload.
     * Otherwise shows a confirm dialog with name, size and time, and its listener continues the
     * upload.
     */
    private void checkUploadReminder(FileBrowserFragment fileBrowserFragment, File file) {
        boolean remind = preferences.getBoolean("key_upload_reminder", true);
        if (!remind) {
            confirmUpload(fileBrowserFragment,file);
        } else {
            String fileName = file.getName();
            long size = file.length();
            long modified = file.lastModified();

            FragmentManager fm = getSupportFragmentManager();
            Bundle params = new Bundle();

            params.putString("title", this.getString(R.string.upload));
            // The format arguments are, in order: name, formatted size, last-modified time. "HH"
            // gives a 24-hour clock.
            String s = String.format(getString(R.string.confirm_transfer_msg),
                    fileName, FileUtils.formatSize(size),
                    android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            modified));

            params.putString("msg", s);
            params.putString("chkMsg",
                    this.getString(R.string.confirm_reminder_msg));

            // 显示操作按钮的标签
            params.putInt("btn_ok_txtid", R.string.upload);

            ConfirmDialogFragment cdf = ConfirmDialogFragment
                    .newInstance(params);
            cdf.setClickListener(new UploadReminderListener(this,
                    fileBrowserFragment, file, cdf));

            cdf.show(fm, "dlg_upload");
        }
    }

    /**
     * Same flow as checkUploadReminder for a remote entry, keyed on "key_download_reminder", with
     * size and time taken from the listing entry.
     */
    private void checkDownloadReminder(FtpFileListFragment fileListFragment,
            FileStatus item) {
        boolean remind = preferences.getBoolean("key_download_reminder", true);
        if (!remind) {
            confirmDownload(fileListFragment, item);
        } else {
            String r = item.getLink();
            long size = item.getSize();
            // getModified is used without a null check, so every entry that reaches here needs a
            // modification time.
            long modified = item.getModified().getTimeInMillis();

            FragmentManager fm =getSupportFragmentManager();
            Bundle params = new Bundle();
            // 下载
            params.putString("title", this.getString(R.string.download));
            String s = String.format(getString(R.string.confirm_transfer_msg),
                    r, FileUtils.formatSize(size),
                    android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            modified));

            params.putString("msg", s);
            params.putString("chkMsg",
                    this.getString(R.string.confirm_reminder_msg));

            // 显示操作按钮的标签
            params.putInt("btn_ok_txtid", R.string.download);

            ConfirmDialogFragment cdf = ConfirmDialogFragment
                    .newInstance(params);
            cdf.setClickListener(new DownloadReminderListener(this,
                    fileListFragment, item, cdf));

            cdf.show(fm, "dlg_download");
        }
    }


    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Position 0 shows the server host, port and remote path; any other position shows the local
     * path.
     */
    @Override
    public final void onPageSelected(int position) {
        Log.d("FtpClientPagerSupport", "onPageSelected");
        if (position == 0) {
            statusText.setText(String.format(
                    FtpClientPagerSupport.this.getString(R.string.ftp_info),
                    uri.getHost(), uri.getPort(), remotePath));
        } else
            statusText.setText(String.format(
                    FtpClientPagerSupport.this.getString(R.string.local_info),
                    localPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        getSupportActionBar().setIcon(R.drawable.folders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(FtpClientPagerSupport.this);

        // Binding is asynchronous, so neither service is connected yet while the rest of onCreate
        // runs.
        this.bindService(
                new Intent(FtpClientPagerSupport.this, TransferService.class),
                transferConnection, BIND_AUTO_CREATE);
        this.bindService(new Intent(FtpClientPagerSupport.this,
                FTPClientService.class), ftpConnection,
                BIND_AUTO_CREATE);

        setContentView(R.layout.fragment_tabs_pager);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        viewPager = (ViewPager) findViewById(R.id.pager);
        statusText = (TextView) findViewById(R.id.info);
        tabHelper = new TabsAdapter(this, tabHost, viewPager);

        Bundle param= null;
        // On recreation the saved bundle restores the URI, both paths and the tab, and it doubles
        // as the arguments for both tabs.
        if (savedInstanceState != null) {
            uri = Uri.parse(savedInstanceState.getString("_uri"));
            tabHost.setCurrentTabByTag(savedInstanceState.getString("_main"));
            localPath = savedInstanceState.getString("_path");
            remotePath = savedInstanceState.getString("_rPath");
            param = savedInstanceState;
        } else {

            Intent intent = getIntent();
            uri = intent.getData();

            Log.d("FtpClientPagerSupport", "mFtpUri:" + uri);

            // A URI with no path falls back to the remote path last stored under the URI text, and
            // then to root "/".
            remotePath = uri.getPath();
            if(remotePath == null || "".equals(remotePath))
                remotePath = preferences.getString(uri.toString(), "/");
            param = new Bundle();
            param.putString("_uri", uri.toString());
            param.putString("_rPath", remotePath);

            localPath = preferences.getString("_last_path", AndroidUtils
                    .getStoragePath(FtpClientPagerSupport.this));
            Log.d("FtpClientPagerSupport", "mCurrLocalPath:" + localPath);
            param.putString("_path", localPath);

        }

        tabHelper.addTab("_download", R.string.download, R.drawable.download,
                FtpFileListFragment.class, param);
        tabHelper.addTab("_upload", R.string.upload, R.drawable.upload,
                FileBrowserFragment.class, param);

        // param is set on both branches, so it is never null here. On a fresh start it has no
        // "_main" key, so the lookup yields null.
        if (param != null)
            tabHost.setCurrentTabByTag(param.getString("_main"));

        super.onCreate(param);
    }

    @Override
    protected void onDestroy() {

        // Saves the remote path under the URI text and the local path under "_last_path", the keys
        // onCreate reads on a fresh start.
        this.unbindService(ftpConnection);
        this.unbindService(transferConnection);
        preferences.edit().putString(uri.toString(), remotePath)
                .putString("_last_path", localPath).commit();
        super.onDestroy();
    }

    /**
     * Switches tab only when the new intent carries a "_main" tag; the URI and paths stay as they
     * were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        String current = intent.getStringExtra("_main");
        if (current != null)
            tabHost.setCurrentTabByTag(current);
        super.onNewIntent(intent);
    }

    /**
     * Updates the status line only while page 0 is shown, using the connection's host and port
     * rather than the URI's.
     */
    @Override
    public final void onServerInfo(ConnectionState info) {
        if (viewPager.getCurrentItem() == 0) {
            statusText.setText(String.format(
                    FtpClientPagerSupport.this.getString(R.string.ftp_info),
                    info.getHost(), info.getPort(), remotePath));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("_uri", uri.toString());
        outState.putString("_path", localPath);
        outState.putString("_rPath", remotePath);
        outState.putString("_main", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    /**
     * Home finishes the activity but still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the latest listing for name-clash checks; a null listing turns them off.
     */
    @Override
    public final void onFilesLoaded(FileStatus[] items) {
        this.items = items;
    }

    /**
     * For a folder, the upload button uploads it, asking first when a same-named remote folder
     * exists, and returns false. Any other action on a folder records it as the new local path and
     * returns true. For a file, returns true without uploading when the server host equals this
     * device's IP; otherwise starts the upload reminder flow and returns false.
     */
    @Override
    public final boolean onFileAction(FileBrowserFragment fileBrowserFragment, File file, int resId) {
        boolean isSame = false;
        if(file.isDirectory()){
            if(resId == R.id.btn_upload){
                if(hasMatchingItem(file, 1)){
                    new AlertDialog.Builder(this)
                            .setTitle(file.getName())
                            .setMessage(R.string.remote_file_exists)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok,
                                    new FolderUploadOverwriteListener(this, fileBrowserFragment, file))
                            .create().show();
                }
                else{
                    uploadFolder(file);
                }
            }
            else {
                localPath = fileBrowserFragment.getCurrentPath();

                statusText.setText(String.format(this
                        .getString(R.string.local_info), localPath));

                isSame = true;
            }
        }
        else {
            isSame = AndroidUtils.getLocalIpAddress().equals(uri.getHost());
            if(!isSame)
                checkUploadReminder(fileBrowserFragment, file);
        }
        return isSame;
    }

    /**
     * Permission 0 entries are files and go through the download reminder unless the server is
     * this device. Other entries picked with mi_explore_dir download the whole folder, asking
     * first when it exists locally, and return false. Any other pick enters the folder by updating
     * remotePath and the status line, and returns true only when the permission is 1.
     */
    @Override
    public final boolean onItemSelected(FtpFileListFragment fileListFragment, FileStatus target, int itemId) {
        boolean isSame;

        if (target.getPermissions() == 0) {
            isSame = AndroidUtils.getLocalIpAddress().equals(uri.getHost());
            if (!isSame) {
                checkDownloadReminder(fileListFragment, target);
            }
        } else {
            if(itemId == R.id.mi_explore_dir){
                String name = target.getLink();
                if(new File(localPath, name).exists())
                    new AlertDialog.Builder(this)
                            .setTitle(name)
                            .setMessage(R.string.file_exist)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok,
                                    new FolderDownloadOverwriteListener(this, fileListFragment, target))
                            .create().show();
                else
                    downloadFolder(target);

                isSame = false;
            }
            else {
                remotePath = FileUtils.joinPath(fileListFragment.getCurrentPath(), target.getLink());
                statusText.setText(String.format(
                        FtpClientPagerSupport.this.getString(R.string.ftp_info),
                        uri.getHost(), uri.getPort(), remotePath));
                isSame = target.getPermissions() == 1;
            }
        }

        return isSame;
    }


}
