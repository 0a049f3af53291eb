/*
 * Background poller that waits for the Wi-Fi hotspot to come up and then sends the HOTSPOT_OPENED
 * broadcast once. start() records the start time, sets running and launches a thread that executes
 * run(). If running is false at a loop check, run() ends without broadcasting.
 */
package zhan.android.aircable;

import android.content.Context;
import android.content.Intent;
import zhan.android.common.WifiAdmin;

public final class HotspotWaiter implements Runnable {
    private Context context;
    public boolean running = false;
    private Thread thread = null;
    private long startTime = 0;

    public HotspotWaiter(Context context) {
        this.context = context;
    }

    public final void start() {
        this.thread = new Thread(this);
        this.running = true;
        this.startTime = System.currentTimeMillis();
        this.thread.start();
    }

    @Override
    public final void run() {
        WifiAdmin wa = WifiAdmin.getInstance(this.context);
        while (this.running) {
            // Broadcast once the hotspot is enabled (3 or 13) or after 30 seconds
            if (wa.getWifiApState() == 3 || wa.getWifiApState() == 13 || System.currentTimeMillis() - this.startTime >= 30000) {
                this.context.sendBroadcast(new Intent("zhan.aircable.android.FTPService.HOTSPOT_OPENED"));
                return;
            }
            try {
                // The 5 ms sleep keeps polling from spinning constantly; an interruption is
                // swallowed, and the loop goes on while running stays true.
                Thread.sleep(5);
            } catch (Exception e) {
            }
        }
    }
}
