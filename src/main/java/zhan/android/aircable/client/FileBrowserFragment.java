/*
 * Keeps the browsed directory in currentPath, which survives recreation through saved state and
 * later sessions through the _last_local_path preference. Every folder change goes through reload,
 * which restarts loader 0 so a fresh LocalFileListLoader lists the new path; onLoadFinished then
 * fills the adapter and reveals the list. Create, rename and delete dialogs hand their results to
 * small listener classes that change the disk and call reload again.
 */
package zhan.android.aircable.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zhan.android.aircable.R;
import zhan.android.aircable.fragment.ConfirmDialogFragment;
import zhan.android.common.AndroidUtils;
import zhan.android.common.ClipboardUtils;
import zhan.net.FileUtils;

/**
 * Lists one local directory through LocalFileListLoader (loader id 0) and lets the user move between
 * folders. Its context menu offers open, copy, delete, rename, share and setting the FTP home. A
 * host activity implementing LocalFileActionListener can take over clicks and other menu ids.
 */
public class FileBrowserFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<File>> {

	private SharedPreferences preferences;
	private FileListAdapter adapter;
	private LocalFileActionListener callback;
	/**
	 * Package-visible so the listeners can build paths from it; it is not canonicalized, so
	 * entering a ".." entry through the menu yields a path ending in "/..".
	 */
	String currentPath;
	
	/**
	 * restartLoader is needed because each loader captures currentPath when created; reusing the
	 * old one would keep listing the previous folder. The progress view is only toggled while
	 * resumed.
	 */
	public final void reload(){
		if(isResumed())
			setListShown(false);
		getLoaderManager().restartLoader(0, null, this);
	}
	
	public final String getCurrentPath(){
		return currentPath;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setListAdapter(adapter);

		// Start out with a progress indicator.
		setListShown(false);
		
		// Prepare the loader.  Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);

		super.onActivityCreated(savedInstanceState);
	}


	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item events reach every fragment in the activity, so only the one visible to the
		// user acts on it.
		if(getUserVisibleHint()){
			FragmentManager fm = getActivity().getSupportFragmentManager();
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			File file = adapter.getFile(info.position);
			// The list can be stale; an entry deleted since loading is ignored.
			if(file.exists()){
				String path = file.getParent();
				String name = file.getName();
				long size = file.length();
				long date = file.lastModified();
				// fullPath is rebuilt from parent and name for the clipboard, open and share
				// helpers.
				String fullPath = path + File.separator + name;
				final int menuId = item.getItemId();
				switch (menuId){
				case R.id.menu_item_enter:
					// Enter opens a file with another app and steps into a folder.
					if(file.isFile())
						ClipboardUtils.openFile(getActivity(), fullPath);
					else{
						currentPath = file.getAbsolutePath();
						reload();
					}
					break;
				case R.id.menu_item_open_dir:
					// only directories can be entered
					if(file.isDirectory()){
						currentPath = file.getAbsolutePath();
						reload();
					}
					break;
				case R.id.action_copy:
					ClipboardUtils.copyToClipboard(getActivity(), fullPath);
		    		break;
				case R.id.menu_item_delete:
					Bundle args3 = new Bundle();
		    		args3.putString("title", this.getString(R.string.delete_confirm_title));
		    		args3.putString("msg", this.getString(R.string.fdel_confirm_msg));
		    		args3.putInt("_pos", info.position);
		    		args3.putLong("_id", info.id);
		    		args3.putBoolean("checkbox", false);
		    		ConfirmDialogFragment f2 = ConfirmDialogFragment.newInstance(args3);
		    		// Nothing is deleted unless the user confirms; DeleteConfirmListener then runs
		    		// DeleteFileTask, which reloads.
		    		f2.setClickListener(new DeleteConfirmListener(this, file));
		    		f2.show(fm, "dlg_clear");
		    		break;
				case R.id.menu_item_property:
		    		Bundle args2 = new Bundle();
		    		args2.putString("title", getString(R.string.fileprop_dlg_title));
		    		// The message format receives the name, the formatted size and the
		    		// modification time, in that order.
		    		args2.putString("msg", String.format(getString(R.string.fileprop_dlg_msg), name, FileUtils.formatSize(size), DateFormat.format("yyyy-MM-dd HH:mm:ss", date)));
		    		args2.putBoolean("checkbox", false);
		    		args2.putInt("type", 1);
		    		ConfirmDialogFragment f3 = ConfirmDialogFragment.newInstance(args2);
		    		f3.show(fm, "dlg_prop");
		    		break;
				case R.id.action_rename_file:
					Bundle args = new Bundle();
					args.putString("text", file.getName());
					args.putString("dlg_title", getString(R.string.file_rename));
					InputDialogFragment fileRenameFrag = InputDialogFragment.newInstance(args);
					// RenameListener reads the new name from this dialog, renames the file and
					// reloads.
					fileRenameFrag.setPositiveListener(new RenameListener(this, fileRenameFrag, file));
					fileRenameFrag.show(fm, "dlg_txt_input");
		    		break;
				case R.id.action_share_menu:
					ClipboardUtils.shareFile(getActivity(), fullPath);
		    		break;
				case R.id.action_set_ftp_home:
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					// commit writes synchronously, so the new root is stored before the broadcast
					// below goes out.
					pref.edit().putString("key_ftp_root", file.getAbsolutePath()).commit();
					Intent updateIntent = new Intent("zhan.aircable.android.FTPService.PROPERTIES_CHANGED");
					ArrayList<String> optionKeys = new ArrayList<String>();
					optionKeys.add("key_ftp_root");
					// The broadcast lists the changed keys under _FTP_PROPERTIES so a receiver can
					// reload just the FTP root.
					updateIntent.putExtra("_FTP_PROPERTIES", optionKeys);
					getActivity().sendBroadcast(updateIntent);
					Toast.makeText(getActivity(), R.string.ftp_option_updated, Toast.LENGTH_LONG).show();
		    		break;
				default:
					// Menu ids not handled here go to the host activity when it implements
					// LocalFileActionListener.
					if(callback != null)
						callback.onFileAction(this, file, menuId);
					break;
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(savedInstanceState != null){
			// Path priority: saved state, then the _path argument, then the last path stored in
			// onDestroy, then the device storage path.
			currentPath = savedInstanceState.getString("_path");
		}else if(this.getArguments() != null){
			currentPath = getArguments().getString("_path");
		}
		if(currentPath == null ||"".equals(currentPath.trim())){
			currentPath = preferences.getString("_last_local_path", AndroidUtils.getStoragePath(getActivity()));
		}
		adapter = new FileListAdapter(getActivity());
		this.setHasOptionsMenu(true);
		// The callback is fixed at creation; an activity not implementing the interface gets no
		// forwarded actions.
		if(getActivity() instanceof LocalFileActionListener)
			callback = (LocalFileActionListener)getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		File file = adapter.getFile(info.position);
    	menu.setHeaderTitle(file.getName());
		// Files and folders get different menu resources.
		int menuId = file.isFile()?R.menu.file_ctxt_menu_file:R.menu.file_ctxt_menu_folder;
		getActivity().getMenuInflater().inflate(menuId, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public Loader<List<File>> onCreateLoader(int id, Bundle args) {
		// Called again on each restartLoader, so the new loader captures the current value of
		// currentPath.
		return new LocalFileListLoader(getActivity(), currentPath);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.file_browser, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		// Stored so the next fresh start, with no saved state or argument, opens the same folder.
		preferences.edit().putString("_last_local_path", currentPath).commit();
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Uses the list's own adapter; without one the click is ignored.
		FileListAdapter adapter = (FileListAdapter)l.getAdapter();
		
		if(adapter == null){
			return;
		}
		
		File file = adapter.getFile(position);
		// ok stays true when no listener exists; a listener returning false cancels the default
		// open or reload. The flag -1 marks a plain click rather than a menu id.
		boolean ok = true;
		if(file.isFile()){
			if(callback != null)
				ok = callback.onFileAction(this, file, -1);
			else if(getActivity() instanceof LocalFileActionListener)
				ok = ((LocalFileActionListener)getActivity()).onFileAction(this, file, -1);
			if(ok)
				ClipboardUtils.openFile(getActivity(), file.getAbsolutePath());
		}else{
			// currentPath changes before the listener is asked, so a false return only skips this
			// reload; the next reload, such as in onResume, lists the new folder.
			currentPath = FileUtils.joinPath(currentPath, file.getName());
			if(callback != null)
				ok = callback.onFileAction(this, file, -1);
			else if(getActivity() instanceof LocalFileActionListener)
				ok = ((LocalFileActionListener)getActivity()).onFileAction(this, file, -1);
			if(ok){
				reload();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
		// Set the new data in the adapter.
		adapter.setFiles(data);

		// The list should now be shown.
		if (isResumed()) {
			// Animated only while resumed; an added but not resumed fragment is shown without
			// animation, and a detached one is left alone.
			setListShown(true);
		} else {
			if(isAdded()){
				setListShownNoAnimation(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<File>> loader) {
		// Clear the data in the adapter.
		adapter.clear();
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch(item.getItemId()){
		case R.id.action_new_directory:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Bundle args5 = new Bundle();
    		args5.putString("dlg_title", getString(R.string.new_dir_dlg_title));
    		InputDialogFragment fileNameInputFrag = InputDialogFragment.newInstance(args5);
    		// CreateFolderListener makes the folder in currentPath and reloads.
    		fileNameInputFrag.setPositiveListener(new CreateFolderListener(this, fileNameInputFrag));
    		fileNameInputFrag.show(fm, "dlg_txt_input");
			break;
		case R.id.action_refresh_current:
			// Unlike reload, this hides the list without checking isResumed.
			this.setListShown(false);
			getLoaderManager().restartLoader(0, null, this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Context menu registration spans the resumed period, paired with onResume.
		this.unregisterForContextMenu(this.getListView());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.registerForContextMenu(this.getListView());
		// Reloading on every resume picks up changes made while the fragment was paused.
		this.reload();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Arguments are copied first so the _path below overrides the original starting folder.
		if(getArguments() != null)
			outState.putAll(getArguments());
		outState.putString("_path", currentPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set after super.onViewCreated, once the list fragment's views exist.
		this.setEmptyText(getString(R.string.fmgr_empty));
	}
}
