/*
 * Shows the transfer history as a list backed by a CursorLoader on tranHistsUri, newest first.
 * Tapping a row opens its file. The context menu can open, share, copy or reveal the file, or open
 * remove and properties dialogs. Each dialog is a ConfirmDialogFragment with this fragment as its
 * click listener, so onClick tells them apart by fragment tag. Clear-all is deferred through the
 * Handler to ClearAllRunnable with the progress spinner shown, and onLoadFinished hides the
 * spinner when the refreshed cursor arrives.
 */
package zhan.android.aircable.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.File;

import zhan.android.aircable.R;
import zhan.android.aircable.client.FileListSupport;
import zhan.android.aircable.cp.TransportHistContract;
import zhan.android.aircable.history.HistoryAdapter;
import zhan.android.common.ClipboardUtils;
import zhan.net.FileUtils;

public class TransportHistoryFragment extends SherlockListFragment implements DialogInterface.OnClickListener, LoaderCallbacks {

	/**
	 * Projection shared by the loader and the adapter. CursorAdapter needs the "_id" column, and
	 * the row handlers read path, title, size and modified by name.
	 */
	public final static String[] historyColumns = {
		"title",
		"hist_date",
		"size",
		"type",
		"modified",
		"image",
		"path",
		"_id",
	};

	/**
	 * Created on the thread that builds the fragment, so the posted clear-all runs on that same
	 * looper.
	 */
	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts. The properties dialog ("dlg_prop") has no branch here, so
		// confirming it does nothing.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
			FragmentManager fmanager = getActivity().getSupportFragmentManager();

			ConfirmDialogFragment fragment = (ConfirmDialogFragment) fmanager.findFragmentByTag("dlg_clear");
			if (fragment != null) {
				Log.d("TransportHistSupport", "dlg_clear");
				Bundle args = fragment.getArguments();
					// The saved position only checks that the row still exists; the delete itself
					// uses the saved id. For example, _id 42 deletes tranHistUri/42, or
					// tranHistFileUri/42 when the box is checked.
					if (cursor.moveToPosition(args.getInt("_pos"))) {
						Uri uri = fragment.isChecked() ? TransportHistContract.tranHistFileUri : TransportHistContract.tranHistUri;
						getSherlockActivity().getContentResolver().delete(
								ContentUris.withAppendedId(uri, args.getLong("_id")), null, null);
					}
			}

			fragment = (ConfirmDialogFragment) fmanager.findFragmentByTag("dlg_clear_all");
			if (fragment != null) {
				// Turned off again in onLoadFinished once the delete causes a reload.
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
				// The 50 ms delay returns control to the main loop first, giving the spinner a
				// chance to show before the delete runs on this thread.
				handler.postDelayed(new ClearAllRunnable(this, fragment), 50);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
		FragmentManager fmanager = getActivity().getSupportFragmentManager();

		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (cursor.moveToPosition(info.position)) {
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			long length = cursor.getLong(cursor.getColumnIndex("size"));
			long modified = cursor.getLong(cursor.getColumnIndex("modified"));
			// The full file path is built from directory and name, e.g. "/sdcard/x" and "a.txt"
			// become "/sdcard/x/a.txt".
			String realPath = path + File.separator + title;
			switch (item.getItemId()) {
				case R.id.menuOpenFile:
					ClipboardUtils.openFile(getActivity(), realPath);
					break;
				case R.id.menuShareFile:
					ClipboardUtils.shareFile(getActivity(), realPath);
					break;
				case R.id.menuOpenDir:
					Log.d("TransportHistSupport", path);
					Intent intent4DirOpen = new Intent(getActivity(), FileListSupport.class);
					intent4DirOpen.putExtra("_path", path);
					startActivity(intent4DirOpen);
					break;
				case R.id.menuCopyPath:
					ClipboardUtils.copyToClipboard(getActivity(), realPath);
					break;
				case R.id.menuRemove:
				{
					Bundle args = new Bundle();
					args.putString("title", getString(R.string.title_remove_confirm));
					args.putString("msg", getString(R.string.msg_remove_confirm));
					// _pos and _id are read back in onClick when the removal is confirmed.
					args.putInt("_pos", info.position);
					args.putString("chkMsg", getString(R.string.msg_remove_checkbox));
					args.putLong("_id", info.id);
					ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(args);
					fragment.setClickListener(this);
					fragment.show(fmanager, "dlg_clear");
				}
					break;
				case R.id.menuProperties:
				{
					Bundle args = new Bundle();
					args.putString("title", getString(R.string.text_properties));
					// The argument order must match the placeholders in format_properties_msg:
					// name, directory, size, modified time.
					args.putString("msg", String.format(getString(R.string.format_properties_msg),
							title, // file name
							path, // directory
							FileUtils.formatSize(length), // file size
							DateFormat.format("yyyy-MM-dd HH:mm:ss", modified))); // modified date
					args.putBoolean("checkbox", false);// no checkbox in the dialog
					args.putInt("type", 1);
					ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(args);
					fragment.setClickListener(this);
					fragment.show(fmanager, "dlg_prop");
				}
					break;

				default:
					break;
			}

			Log.d("TransportHistSupport", realPath);
			Log.d("TransportHistSupport", "id:" + info.id);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before the loader starts, because onLoadFinished swaps the cursor
		// into it.
		HistoryAdapter adapter = new HistoryAdapter(getActivity(), historyColumns, new int[] { R.id.text1, R.id.text2 });
		setListAdapter(adapter);
		// Loader id 0 on the activity's manager, so a recreated fragment reconnects to the
		// existing loader instead of starting a new one.
		getSherlockActivity().getSupportLoaderManager().initLoader(0, null, this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
		if (cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position)) {
			View targetView = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
			TextView textView = (TextView) targetView.findViewById(R.id.localAddress);
			ImageView imageView = (ImageView) targetView.findViewById(R.id.iconImageView);
			// The header reuses the text and icon already shown in the pressed row.
			menu.setHeaderTitle(textView.getText()).setHeaderIcon(imageView.getDrawable());
		}
		getActivity().getMenuInflater().inflate(R.menu.context_add, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new android.support.v4.content.CursorLoader(this.getActivity(), TransportHistContract.tranHistsUri, historyColumns, null, null, "hist_date desc");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.history, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
		if (cursor.moveToPosition(position)) {
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			ClipboardUtils.openFile(getActivity(), path + File.separator + title);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		((CursorAdapter) getListAdapter()).swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor newCursor = (Cursor) data;
		((CursorAdapter) getListAdapter()).swapCursor(newCursor);
		// Results can arrive after the fragment is detached, when there is no activity to update.
		if (getSherlockActivity() != null) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_history_clear:
			{
				FragmentManager fmanager = getActivity().getSupportFragmentManager();
				Bundle args = new Bundle();
				args.putString("title", getString(R.string.title_clear_confirm));
				args.putString("msg", getString(R.string.msg_clear_confirm));
				// No _pos or _id here; onClick recognises this dialog by its "dlg_clear_all" tag.
				args.putString("chkMsg", getString(R.string.msg_remove_checkbox));
				ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(args);
				fragment.setClickListener(this);
				fragment.show(fmanager, "dlg_clear_all");
			}
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Done here because the list view only exists once the view is created.
		registerForContextMenu(this.getListView());
		setEmptyText(getString(R.string.text_list_empty));
	}
}
