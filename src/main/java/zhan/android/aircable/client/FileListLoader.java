package zhan.android.aircable.client;

import android.content.Context;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import java.util.List;

import zhan.ftp.core.ConnectionState;
import zhan.ftp.core.FileStatus;

/**
 * Loads one remote path's listing off the main thread, puts a ".." entry first for non-root paths,
 * and watches path with a DirObserver.
 */
public final class FileListLoader extends AsyncTaskLoader<FileStatus[]> {

    private FileObserver observer;
    private FileStatus[] items;
    private ConnectionState client;


    private String path;
    private int status = -1;  // -1 when the last listing failed, 1 when it succeeded.

    public FileListLoader(Context context, ConnectionState client, String path) {
        super(context);
        this.client = client;
        this.path = path;
    }

    /**
     * Called when there is new data to deliver to the client. The super class will take care of
     * delivering it; the implementation here just adds a little more logic.
     */
    @Override
    public void deliverResult(FileStatus[] result) {

        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            stopObserving();
            return;
        }
        FileStatus[] oldItems = items;
        // items keeps the raw result without "..", so each redelivery adds the parent entry again.
        items = result;


        if (isStarted()) {

            FileStatus[] nFiles = result;
            FileStatus parent = null;
            // Adds ".." only for a non-null result when path is not empty or "/". For example,
            // "/pub" with 3 entries delivers 4, with ".." first and permissions 1.
            if (result != null && path != null && !"".equals(path) && !"/".equals(path)) {

                parent = new FileStatus();
                parent.setPermissions(1);
                parent.setLink("..");
                nFiles = new FileStatus[result.length + 1];
                nFiles[0] = parent;
                System.arraycopy(result, 0, nFiles, 1, result.length);
            }

            super.deliverResult(nFiles);
            // A failed listing delivers null with the error toast.
            if(status == -1)
                Toast.makeText(getContext(), R.string.err_nonefile,
                    Toast.LENGTH_LONG).show();
        }

        // At this point we can release the resources associated with
        // 'oldItems' if needed; while started the observer stays.
        if (oldItems != null && oldItems != items && !isStarted()) {
            stopObserving();
        }
    }

    private FileStatus[] loadItems() {
        FileStatus[] res  = null;
        status = -1;
        try {
            // The directory is changed before listing, because listFiles lists the current
            // directory.
            client.changeDirectory(path);
            List<FileStatus> files =  client.listFiles();
            if(files != null){
                // If listFiles returns null, the result is null even though status becomes 1.
                res = files.toArray(new FileStatus[0]);
            }
            status = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (status){
            case 0:
                break;
            case -1:
                break;
        }

       return res;
    }

    /**
     * This is where the bulk of our work is done.  This function is called in a background thread
     * and should generate a new set of data to be published by the loader.
     */
    @Override
    public FileStatus[] loadInBackground() {
        return loadItems();

    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(FileStatus[] items) {
        super.onCanceled(items);

        // At this point we can release the resources associated with 'items'
        // if needed; a load cancelled while started is replaced by a newer one.
        if (!isStarted())
            stopObserving();
    }

    private void stopObserving(){
        if(observer != null){
            observer.stopWatching();
            observer = null;
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Cancel the current load task if possible.
        cancelLoad();

        // At this point we can release the resources associated with 'items'
        // if needed.
        if (items != null || observer != null) {
            stopObserving();
            items = null;
        }
    }

    /**
     * Implement to start observing content
     */
    @Override
    protected void onStartLoading() {
        if (items != null) {

            // Cached items are redelivered at once, before any reload.
            deliverResult(items);

        }

        // The observer is created once per start cycle; stopObserving drops it so the next start
        // builds a new one.
        if (observer == null) {
            observer = new DirObserver(this, path);
        }
        observer.startWatching();
        // Reloads only when DirObserver flagged a change or nothing is cached.
        if (takeContentChanged()
                || items == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Implement to stop observing
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
