package zhan.android.aircable.history;

import android.widget.ImageView;
import android.widget.TextView;

final class HistoryViewHolder {
    public TextView dateView;
    public ImageView iconView;
    /**
     * iconResId starts at 0, so the first default-icon bind always sets the image.
     */
    public int iconResId;
    final HistoryAdapter owner;
    public TextView sizeView;
    public TextView titleView;

    HistoryViewHolder(HistoryAdapter owner) {
        this.owner = owner;
    }
}
