/*
 * Adapts an array of FTP listing entries to a list view. Each row is one TextView with the name on
 * the first line, a smaller gray detail line below it, and a folder or file icon. The fragment
 * replaces the whole array through setEntries or clearEntries, and both notify observers. A null
 * array counts as empty.
 */
package zhan.android.aircable.client;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zhan.ftp.core.FileStatus;
import zhan.net.FileUtils;

public final class FtpFileListAdapter extends BaseAdapter {

	/**
	 * Null until the first load and again after clearEntries. getCount maps null to 0, so the list
	 * then shows no rows.
	 */
	private FileStatus[] entries = null;
	private final Context context;
	private final LayoutInflater inflater;

	public FtpFileListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * There is no bounds or null check, so callers must pass a position below getCount().
	 */
	public FileStatus getEntry(final int position) {
		return entries[position];
	}

	public void clearEntries() {
		entries = null;
		notifyDataSetChanged();
	}

	public void setEntries(final FileStatus[] entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (entries == null) ? 0 : entries.length;
	}

	@Override
	public Object getItem(int position) {
		return entries[position];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		if (view == null) {
			// A new row is inflated only when no recycled view is offered. attachToRoot is false
			// because the list view attaches rows itself.
			view = inflater.inflate(R.layout.file_list_item_holo, parent,
					false);
		}

		TextView item = (TextView) view;
		FileStatus entry = entries[pos];
		String text = new StringBuilder().append(entry.getLink()).append("\n")
				.toString();
		// The parent entry ".." gets a hint text on its detail line, and a permissions value of 0
		// gets a space plus the formatted size. Any other value leaves the second line empty.
		if ("..".equals(entry.getLink())) {
			text += context.getString(R.string.goto_parent_dir);
		} else if (entry.getPermissions() == 0) {
			text += " " + FileUtils.formatSize(entry.getSize());
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// For example, with the name "a.txt" the newline is at index 5, so the detail text from
		// index 6 to the end is drawn at 14 dip in gray while the name keeps the row's style.
		int smallFoot = text.indexOf("\n");
		if (smallFoot != -1) {
			builder.setSpan(new AbsoluteSizeSpan(14, true), smallFoot + 1,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.GRAY), smallFoot + 1,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		item.setText(builder);
		// Only a permissions value of 1 gets the folder icon at the left; every other value gets
		// the file icon.
		item.setCompoundDrawablesWithIntrinsicBounds(
				entry.getPermissions() == 1 ? R.drawable.ic_file_folder
						: R.drawable.ic_file_file, 0, 0, 0);
		return view;
	}

}
