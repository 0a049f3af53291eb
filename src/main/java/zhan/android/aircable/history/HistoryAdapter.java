/*
 * List adapter that shows rows of a history cursor with the adc_hist columns. getView moves the
 * cursor to the row, then reuses or inflates the row view, keeping a HistoryViewHolder in its tag.
 * It reads the title, size, type, date and image columns and binds them. An arrow for the
 * direction is put before the title, and a stored thumbnail replaces the default document icon.
 */
package zhan.android.aircable.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import zhan.android.aircable.R;
import zhan.net.FileUtils;

import java.util.Date;

public final class HistoryAdapter extends SimpleCursorAdapter {
    private LayoutInflater inflater = LayoutInflater.from(this.mContext);
    private int itemLayout = R.layout.history_item;

    public HistoryAdapter(Context context, String[] from, int[] to) {
        // The cursor starts as null, and flag 0 registers no auto-requery observer, so a cursor
        // has to be supplied before any rows appear.
        super(context, R.layout.history_item, null, from, to, 0);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        Bitmap image;
        // If the cursor cannot reach the position, the view that was passed in, which may be null,
        // is returned unchanged.
        if (!this.mCursor.moveToPosition(position)) {
            return convertView;
        }
        if (convertView == null) {
            convertView = this.inflater.inflate(this.itemLayout, null);
            holder = new HistoryViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.localAddress);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconImageView);
            holder.dateView = (TextView) convertView.findViewById(R.id.historyDate);
            holder.sizeView = (TextView) convertView.findViewById(R.id.historySize);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        String title = this.mCursor.getString(this.mCursor.getColumnIndex("title"));
        long size = this.mCursor.getLong(this.mCursor.getColumnIndex("size"));
        int type = this.mCursor.getInt(this.mCursor.getColumnIndex("type"));
        Date date = new Date(this.mCursor.getLong(this.mCursor.getColumnIndex("hist_date")));
        byte[] imageData = this.mCursor.getBlob(this.mCursor.getColumnIndex("image"));
        // Type 1 gets a down arrow and every other value gets an up arrow; for example, type 2
        // with "a.jpg" shows "↑a.jpg".
        if (type == 1) {
            title = "↓" + title;
        } else {
            title = "↑" + title;
        }
        // A null or empty blob produces no bitmap, so the row falls back to the default document
        // icon.
        if (imageData != null && imageData.length > 0) {
            image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } else {
            image = null;
        }
        holder.titleView.setText(title);
        holder.sizeView.setText(FileUtils.formatSize(size));
        holder.dateView.setText(DateFormat.format("yyyy-MM-dd HH:mm", date));
        if (image != null) {
            holder.iconView.setImageBitmap(image);
            holder.iconResId = -1;
            return convertView;
        }
        // iconResId records what a recycled view already shows. The default icon is set again only
        // when the view last showed a bitmap (-1) or is new (0).
        if (R.drawable.ic_document != holder.iconResId) {
            holder.iconView.setImageResource(R.drawable.ic_document);
        }
        holder.iconResId = R.drawable.ic_document;
        return convertView;
    }
}
