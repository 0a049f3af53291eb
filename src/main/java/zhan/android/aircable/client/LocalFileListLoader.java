package zhan.android.aircable.client;

import android.content.Context;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zhan.android.aircable.FileFilters;

/**
 * Lists one directory: a ".." entry first unless the path is "/" or blank, then subfolders, then
 * files. Each group is sorted by name. A FileObserver on the path marks the content changed.
 */
public final class LocalFileListLoader extends AsyncTaskLoader<List<File>> {
	private FileObserver observer;
	private List<File> files;
	private String path;
	public LocalFileListLoader(Context context, String path) {
		super(context);
		this.path = path;
	}
	/**
	 * This is where the bulk of our work is done.  This function
	 * is called in a background thread and should generate a
	 * new list of data to be published by the loader.
	 */
	@Override 
	public final List<File> loadInBackground() {
	    List<File> entries = new ArrayList<File>();
		File dir = new File(path);
		if(path != null && !path.equals("/") && !path.trim().equals(""))
			entries.add(new File(dir, ".."));
		{
			// listFiles returns null if the path is not a readable directory. The list then holds
			// at most "..".
			File[] files = dir.listFiles(FileFilters.directoryFilter);
			if(files != null){
				Arrays.sort(files, FileFilters.nameComparator);
				for(File f:files)
					entries.add(f);
			}
		}
		
		{
			File[] files = dir.listFiles(FileFilters.fileFilter);
			if(files != null){
				Arrays.sort(files, FileFilters.nameComparator);
				for(File f:files)
					entries.add(f);
			}		
		}
	    return entries;
	}
	@Override
	public final void onCanceled(List<File> data){
		super.onCanceled(data);
		// A load cancelled while started is replaced by a newer one: the observer stays.
		if(observer != null && !isStarted()){
			observer.stopWatching();
			observer = null;
		}
	}
	@Override
	public final void deliverResult(List<File> files){
		if(isReset()){
			if(observer != null){
				observer.stopWatching();
				observer = null;
			}
		}else{
			List<File> oldFiles = this.files;
			this.files = files;
			if(isStarted())
				super.deliverResult(files);
			// The observer is dropped once a different list replaces a cached one while the
			// loader is stopped. onStartLoading creates a new one.
			if(oldFiles != null && oldFiles != files && !isStarted())
				if(observer != null){
					observer.stopWatching();
					observer = null;
				}
		}
	}
	@Override
	protected final void onStartLoading(){
		// A cached list is delivered at once. A new load runs only if the content changed or
		// nothing is cached yet.
		if(files != null){
			deliverResult(files);
		}
		if(observer == null){
			// Created once and kept for this loader's fixed path.
			observer = new FileChangeObserver(this, path);
		}
		observer.startWatching();
		if(takeContentChanged() || files == null)
			forceLoad();
	}
	@Override
	protected final void onStopLoading(){
		// Stopping cancels a running load but keeps the cached list and the observer.
		cancelLoad();
	}
	@Override
	protected final void onReset() {
		cancelLoad();
		// The observer and the cached list are released here.
		if(files != null || observer != null){
			if(observer != null){
				observer.stopWatching();
				observer = null;
			}
			this.files = null;
		}
	}
}
