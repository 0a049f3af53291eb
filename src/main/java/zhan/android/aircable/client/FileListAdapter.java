/*
 * Adapts a list of local files to single-TextView rows. Each row shows the name on its first line
 * and a smaller grey second line: the parent-directory label for "..", or the modification time
 * plus the formatted size for plain files. A file or folder icon is placed on the left. Callers
 * replace the whole list with setFiles or empty it with clear, and both refresh the view.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zhan.net.FileUtils;

public final class FileListAdapter extends BaseAdapter {
  private final LayoutInflater inflater;
  /**
   * Starts empty, so getCount is 0 before setFiles. setFiles then keeps the caller's list by
   * reference.
   */
  private List<File> files = new ArrayList<File>();
  private final Context context;
  
  public FileListAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    this.context = context;
  }
  
  public File getFile(int position) {
    return files.get(position);
  }
   
  public void clear() {
    files.clear();
    notifyDataSetChanged();
  }
  
  public void setFiles(List<File> files) {
    this.files = files;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return files.size();
  }

  @Override
  public Object getItem(int i) {
    return getFile(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so an id follows the row position and not the file.
    return i;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {

    if (view == null) {
      view = inflater.inflate(R.layout.file_picker_list_item, parent, false);
    }

    TextView text = (TextView) view;
    File file = getFile(position);
    
    String textStr = file.getName() + "\n";
    if ("..".equals(file.getName())) {
     textStr += context.getString(R.string.parent_dir);
    } else {
      textStr += new SimpleDateFormat("dd MMM yy HH:mm", Locale.US).format(new Date(file.lastModified()));
      if (file.isFile()) {
       textStr += " " + FileUtils.formatSize(file.length());
      }
    }
    SpannableStringBuilder str = new SpannableStringBuilder(textStr);
    // The newline after the name is always appended, so the spans cover only the detail line, from
    // just past it to the end. The true flag makes 14 a dip size.
    int loc = textStr.indexOf("\n");
    if (loc != -1) {
      str.setSpan(new AbsoluteSizeSpan(14, true), loc + 1, textStr.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      str.setSpan(new ForegroundColorSpan(Color.GRAY), loc + 1, textStr.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    text.setText(str);

    int resId = file.isFile() ? R.drawable.file : R.drawable.folder;
    text.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    return view;
  }
}
