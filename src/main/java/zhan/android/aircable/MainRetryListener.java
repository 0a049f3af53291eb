/*
 * Dialog button handler that retries by passing the activity's pendingFilePath back to
 * processFile, whichever button was clicked.
 */
package zhan.android.aircable;

import android.content.DialogInterface;

final class MainRetryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainRetryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.processFile(this.activity.pendingFilePath);
    }
}
