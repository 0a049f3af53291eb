package zhan.android.aircable.history;

import android.widget.ImageView;
import android.widget.TextView;

final class HistoryViewHolder {
    public TextView dateView;
    public ImageView iconView;
    public int iconResId;
    final HistoryAdapter owner;
    public TextView sizeView;
    public TextView titleView;

    private HistoryViewHolder(HistoryAdapter owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored. iconResId starts at 0, so the first default-icon bind always
     * sets the image.
     */
    HistoryViewHolder(HistoryAdapter owner, byte b) {
        this(owner);
    }
}
