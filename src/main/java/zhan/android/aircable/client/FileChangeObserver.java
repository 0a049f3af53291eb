/*
 * Watches one directory for content, creation, deletion and move events and reports every event,
 * whatever its kind or file, to the owning loader as a content change.
 */
package zhan.android.aircable.client;

import android.os.FileObserver;

final class FileChangeObserver extends FileObserver {
	final LocalFileListLoader owner;
	
	FileChangeObserver(LocalFileListLoader owner, String path) {
		super(path, FileObserver.MODIFY|FileObserver.CLOSE_WRITE|FileObserver.DELETE|FileObserver.CREATE|FileObserver.DELETE_SELF|FileObserver.MOVE_SELF|FileObserver.MOVED_FROM|FileObserver.MOVED_TO);
		this.owner = owner;
	}
	 
	@Override
	public final void onEvent(int event, String path) {
		// onContentChanged reloads a started loader or marks the change for its next start.
		owner.onContentChanged();
	}
}
