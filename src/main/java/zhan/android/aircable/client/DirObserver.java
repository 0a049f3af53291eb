/*
 * Watches one local directory for changes, moves, creations and deletions, including deletion or
 * move of the directory itself, and passes every event to the loader it was built with so that the
 * loader reloads.
 */
package zhan.android.aircable.client;

import android.os.FileObserver;

final class DirObserver extends FileObserver{

    final FileListLoader loader;

	DirObserver(FileListLoader loader, String path){
        super(path,
            FileObserver.MODIFY
                    | FileObserver.MOVED_FROM
                    | FileObserver.MOVED_TO
                    | FileObserver.CREATE
                    | FileObserver.DELETE
                    | FileObserver.DELETE_SELF
                    | FileObserver.MOVE_SELF);    
        
        this.loader = loader;
    }

    @Override
    public void onEvent(int event, String path) {
        // Any change in the watched directory marks the loader's content as changed.
        loader.onContentChanged();
    }

}
