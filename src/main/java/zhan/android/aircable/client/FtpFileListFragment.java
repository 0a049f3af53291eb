/*
 * Browses one directory of an FTP server at a time. A loader built from the connection and
 * currentPath fetches the entries, and onLoadFinished hands them to the adapter and to the
 * activity when it is a FileActionListener. Clicking a directory resolves a new currentPath and
 * restarts loader 0. Clicking a file downloads it on a new thread to the same relative path under
 * external storage. Delete and disconnect run as FtpTransferTask commands with this fragment as
 * TaskCallback, which hides the list when a task starts and reloads it after each successful
 * command other than disconnect.
 */
package zhan.android.aircable.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import zhan.android.aircable.fragment.ConfirmDialogFragment;
import zhan.android.common.AndroidUtils;
import zhan.android.common.ClipboardUtils;
import zhan.android.common.service.FtpTransferTask;
import zhan.android.common.service.TaskCallback;
import zhan.ftp.core.ConnectionState;
import zhan.ftp.core.FileStatus;
import zhan.net.FileUtils;

public class FtpFileListFragment extends SherlockListFragment implements
		LoaderCallbacks<FileStatus[]>, TaskCallback {

	/**
	 * Created in onCreate and filled only by the loader callbacks. The context menu looks up
	 * entries in it by list position.
	 */
	FtpFileListAdapter adapter;

	/**
	 * Package-visible so the download runnable and delete listener in this package share this
	 * connection. It can be null, which onDestroy and onResume check for.
	 */
	ConnectionState ftpConnection;

	/**
	 * Remote directory being listed. onCreate sets it to "/" when no non-blank path was supplied.
	 * Both the loader and the local download path are built from it.
	 */
	private String currentPath;

	/**
	 * Created along with the fragment object, so it posts to the looper of the thread that
	 * constructed the fragment. The download thread reports failures through it.
	 */
	Handler handler = new Handler();

	@Override
	public void onActivityCreated(Bundle bundle) {
		String arg = getArguments().getString("_uri");
		new ParseUriTask(this).execute(new String[]{arg});
		super.onActivityCreated(bundle);
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Context item selections are sent to every fragment that registered a context menu, so
		// with several list fragments in the pager only the one visible to the user acts.
		if (getUserVisibleHint()) {
			final FragmentManager manager = getActivity()
					.getSupportFragmentManager();
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			final FileStatus entry = adapter.getEntry(menuInfo.position);
			final String fileName = entry.getLink();
			final long fileSize = entry.getSize();
			// This is read before the switch, so every context action needs an entry with a
			// modification date.
			final long lastModified = entry.getModified().getTimeInMillis();

			switch (item.getItemId()) {
			case R.id.mi_properties: {
				Bundle b = new Bundle();
				b.putString("title", getString(R.string.title_properties));
				// The properties message fills the properties format with the name, the formatted
				// size and the modification time as yyyy-MM-dd HH:mm:ss.
				b.putString(
						"msg",
						String.format(
								getString(R.string.properties_fmt),
								fileName,
								FileUtils.formatSize(fileSize),
								DateFormat.format("yyyy-MM-dd HH:mm:ss",
										lastModified)));
				b.putBoolean("checkbox", false);
				b.putInt("type", 1);
				ConfirmDialogFragment fragment = ConfirmDialogFragment
						.newInstance(b);
				fragment.show(manager, "dlg_prop");
				break;
			}
			case R.id.mi_explore_dir: {
				// The explore-directory item is ignored for entries whose permissions value is not
				// 1.
				if (entry.getPermissions() == 1) {
					handleFileClick(entry, item.getItemId());
				}
				break;
			}
			case R.id.mi_explore_file: {
				handleFileClick(entry, item.getItemId());
				break;
			}
			case R.id.mi_delete: {
				Bundle b = new Bundle();
				b.putString("title", getString(R.string.title_delete));
				b.putString("msg", getString(R.string.confirm_delete));
				// Position and id go into the dialog bundle, but the entry itself goes to
				// FtpDeleteConfirmListener, which deletes only after the user confirms.
				b.putInt("_pos", menuInfo.position);
				b.putLong("_id", menuInfo.id);
				b.putBoolean("checkbox", false);
				ConfirmDialogFragment fragment = ConfirmDialogFragment
						.newInstance(b);
				fragment.setClickListener(new FtpDeleteConfirmListener(this, entry));

				fragment.show(manager, "dlg_clear");
				break;
			}
			case R.id.mi_open_as: {
				// The remote URL is base URL + currentPath + "/" + name. For example, currentPath
				// "/docs" and name "Report.PDF" give base + "/docs/Report.PDF", and the MIME
				// lookup below uses "pdf".
				String tailPath = new StringBuilder()
						.append(ftpConnection.getBaseUrl())
						.append(this.currentPath).append("/").toString();
				String dlPath = new StringBuilder().append(tailPath)
						.append(fileName).toString();
				Log.d(FtpFileListFragment.class.getSimpleName(), dlPath);
				// The suffix is the text after the last dot, lowercased; no dot
				// or unknown suffix means nothing happens.
				int index = fileName.lastIndexOf('.');
				String type = null;
				if (index != -1) {
					String suffix = fileName.substring(index + 1).toLowerCase(
							Locale.US);
					type = ClipboardUtils.MimeTypes.get(suffix);
				}
				if (type != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(dlPath), type);
					Log.d(FtpFileListFragment.class.getSimpleName(), dlPath);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// The chooser starts only when at least one activity can view this URL with
					// this type. Otherwise a toast says no program can open the file.
					if (getActivity().getPackageManager()
							.queryIntentActivities(intent, 0).size() == 0) {
						Toast.makeText(getActivity(),
								R.string.no_program_open_this_file,
								Toast.LENGTH_LONG).show();
					} else {
						startActivity(Intent.createChooser(intent,
								getString(R.string.open_via)));
					}
				}
				break;
			}
			case R.id.mi_rename: {
				final Bundle bundle = new Bundle();
				bundle.putString("dlg_title",
						getString(R.string.title_rename));
				bundle.putString("text", entry.getLink());
				final InputDialogFragment fragment = InputDialogFragment
						.newInstance(bundle);
				// The rename dialog opens with the current name filled in, and RenameCallback
				// receives both the dialog and the entry.
				fragment.setPositiveListener(new RenameCallback(this,
						fragment, entry));
				fragment.show(manager, "dlg_txt_input");
				break;
			}
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A saved path takes precedence over the argument, so a recreated fragment returns to the
		// directory the user had reached rather than the starting one.
		if (savedInstanceState != null) {
			currentPath = savedInstanceState.getString("_rPath");
		} else {
			currentPath = getArguments().getString("_rPath");
		}
		// A null or whitespace-only path falls back to the server root "/".
		if (currentPath == null || "".equals(currentPath.trim())) {
			currentPath = "/";
		}
		adapter = new FtpFileListAdapter(getActivity());
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		FileStatus entry = adapter.getEntry(position);
		menu.setHeaderTitle(entry.getLink());
		// Entries with permissions value 0 get the file menu; every other value gets the folder
		// menu.
		int menuLayout = entry.getPermissions() == 0 ? R.menu.file_context
				: R.menu.folder_context;
		android.view.MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(menuLayout, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public Loader<FileStatus[]> onCreateLoader(int id, Bundle args) {
		// Reads ftpConnection and currentPath when the loader is created, so a restartLoader after
		// currentPath changes lists the new directory.
		return new FileListLoader(getActivity(), ftpConnection, currentPath);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_and_mkdir, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		// Sends a disconnect command when the fragment is destroyed. onResult skips the reload for
		// this "disconn" command.
		if (ftpConnection != null) {
			new FtpTransferTask(getActivity(), ftpConnection, this)
					.execute("disconn");
		}
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FtpFileListAdapter adapt = (FtpFileListAdapter) l.getAdapter();
		if (adapt != null) {
			FileStatus entry = adapt.getEntry(position);
			handleFileClick(entry, -1);
		}
	}

	@Override
	public void onLoadFinished(Loader<FileStatus[]> loader, FileStatus[] data) {
		adapter.setEntries(data);
		// The list appears with animation only while the fragment is resumed; before that it is
		// shown without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
		FileActionListener act = null;
		// The activity is told about each finished load when it implements FileActionListener.
		if (getActivity() instanceof FileActionListener) {
			act = (FileActionListener) getActivity();
		}
		if (act != null) {
			act.onFilesLoaded(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<FileStatus[]> loader) {
		// Drops the array reference when the loader's data becomes invalid, so the list stops
		// showing it.
		adapter.clearEntries();
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mi_refresh: {
			// Hides the list until onLoadFinished shows it again with the fresh entries.
			setListShown(false);
			getLoaderManager().restartLoader(0, null, this);
			break;
		}
		case R.id.mi_create_folder: {
			FragmentManager manager = getActivity().getSupportFragmentManager();
			Bundle bundle = new Bundle();
			bundle.putString("dlg_title",
					getString(R.string.title_create_folder));
			InputDialogFragment fragment = InputDialogFragment
					.newInstance(bundle);
			fragment.setPositiveListener(new CreateFolderCallback(this,
					fragment));
			fragment.show(manager, "dlg_txt_input");
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so context menus open only
		// on a resumed fragment's list.
		unregisterForContextMenu(getListView());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerForContextMenu(getListView());
		// Reloads on every resume once a connection is open, so changes made while the fragment
		// was away appear. Without a connection nothing is loaded here.
		if (this.ftpConnection != null && this.ftpConnection.isConnected()) {
			reloadList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Copies all arguments first so the saved state holds them too, then stores the current
		// directory under "_rPath", which onCreate prefers on recreation.
		outState.putAll(getArguments());
		outState.putString("_rPath", currentPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTaskStarted() {
		// Hides the list while a transfer task runs. After a successful result, the reload shows
		// the list again through onLoadFinished.
		if (isResumed()) {
			setListShown(false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.no_files));
	}

	@Override
	public void onResult(String[] result) {
		// result[0] is the command name and result[1] its outcome. parseBoolean is true only for
		// "true" in any letter case, so any other text counts as failure and shows a toast without
		// reloading.
		final String op = result[0];
		final boolean success = Boolean.parseBoolean(result[1]);
		if (!success) {
			Toast.makeText(getActivity(), R.string.op_failed, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Every successful command except "disconn" reloads the listing; disconnect is sent from
		// onDestroy, when no reload is wanted.
		if (!"disconn".equals(op)) {
			reloadList();
		}
	}

	/**
	 * The activity, when it is a FileActionListener, is asked first and can stop the default
	 * action by returning false. menuId is -1 for a plain list click.
	 */
	private void handleFileClick(final FileStatus entry, final int menuId) {
		FileActionListener clickListener = null;
		boolean shouldContinue = true;
		if (getActivity() instanceof FileActionListener) {
			clickListener = (FileActionListener) getActivity();
		}
		if (entry.getPermissions() == 1) {
			if (clickListener != null) {
				shouldContinue = clickListener.onItemSelected(this, entry, menuId);
			} else if (getActivity() instanceof FileActionListener) {
				shouldContinue = ((FileActionListener) getActivity()).onItemSelected(this, entry, menuId);
			}
			if (shouldContinue) {
				// FileUtils.resolvePath combines the current directory with the entry name, and
				// the restarted loader then lists the result.
				currentPath = FileUtils.resolvePath(currentPath, entry.getLink());
				setListShown(false);
				getLoaderManager().restartLoader(0, null, this);
			}
		} else {// download
			if (clickListener != null) {
				shouldContinue = clickListener.onItemSelected(this, entry, menuId);
			} else if (getActivity() instanceof FileActionListener) {
				shouldContinue = ((FileActionListener) getActivity()).onItemSelected(this, entry, menuId);
			}
			if (shouldContinue) {
				// The local target mirrors the remote path under external storage. With
				// currentPath "/music" and name "a.mp3" it becomes <storage>/music/a.mp3.
				File baseDir = Environment.getExternalStorageDirectory();
				String absolute = baseDir.getAbsolutePath();
				File dir = new File(absolute + currentPath);
				File localFile = new File(dir, entry.getLink());
				// A name whose canonical path leaves the external storage directory, for example
				// one containing "../" segments, is refused with the download-failure toast before
				// any directory is created.
				if (!isInsideDirectory(baseDir, localFile)) {
					Toast.makeText(
							getActivity(),
							String.format(getString(R.string.download_failure),
									entry.getLink()), Toast.LENGTH_LONG).show();
					return;
				}
				// Parent directories are created before the download thread opens its output
				// stream inside them.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A file that already exists locally is not downloaded again. It is opened only
				// when the device's own IP equals the connection host; otherwise the click does
				// nothing.
				if (!localFile.exists()) {
					// The download runs on a new plain thread, and its failures come back through
					// handler.
					new Thread(new DownloadRunnable(this, entry, localFile)).start();
				} else {
					String localIP = AndroidUtils.getDeviceIp(getActivity());
					String deviceIP = ftpConnection.getHost();
					if (localIP.equals(deviceIP)) {
						ClipboardUtils.openFile(getActivity(),
								localFile.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Restarts loader 0 without hiding the list first, unlike the refresh and directory navigation
	 * paths.
	 */
	private void reloadList() {
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Canonicalizes both paths and adds a trailing separator to the base, so base /mnt/sdcard
	 * matches /mnt/sdcard/a but not /mnt/sdcard2/a. The base itself does not count as inside, and
	 * an IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * return current path of ftp server
	 */
	public final String getCurrentPath() {
		return currentPath;
	}

}
