/*
 * An FtpReceiver under this app's package name, with no added behaviour.
 */
package zhan.android.aircable;

import zhan.android.common.receiver.FtpReceiver;

public class BootstrapReceiver extends FtpReceiver {
}
