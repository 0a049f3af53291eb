/*
 * Dialog button handler that copies a stored title to the clipboard and then cancels, through the
 * owner's activity, the notification whose id is that title's hashCode.
 */
package zhan.android.aircable;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import zhan.android.common.ClipboardUtils;

final class ClearNotificationListener implements DialogInterface.OnClickListener {
    private final Context context;
    final BaseReceiver owner;
    private final String title;

    ClearNotificationListener(BaseReceiver owner, Context context, String title) {
        this.owner = owner;
        this.context = context;
        this.title = title;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The copy runs before the cancel, and the cancel id is title.hashCode(), so only a
        // notification shown under that exact id is removed.
        ClipboardUtils.copyToClipboard(this.context, this.title);
        ((NotificationManager) this.owner.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(this.title.hashCode());
    }
}
