/*
 * Callbacks a host activity gets from the remote file list: server details, each loaded listing,
 * and item picks.
 */
package zhan.android.aircable.client;

import zhan.ftp.core.ConnectionState;
import zhan.ftp.core.FileStatus;

public interface FileActionListener {
    public void onServerInfo(ConnectionState info);
    public void onFilesLoaded(FileStatus[] items);
    public boolean onItemSelected(FtpFileListFragment target, FileStatus item, int resId);
}
