/*
 * Callback that, when invoked, has the activity's transfer service download the update.json URL
 * built from the package name into its cache.
 */
package zhan.android.aircable;

import zhan.android.common.ElapsedCallback;

final class UpdateUrlCallback implements ElapsedCallback {
    final UpdateServiceConnection owner;

    UpdateUrlCallback(UpdateServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void onElapsed() {
        this.owner.activity.transferService.downloadToCache("http://updates.example/" + this.owner.activity.getPackageName() + "/update.json");
    }
}
