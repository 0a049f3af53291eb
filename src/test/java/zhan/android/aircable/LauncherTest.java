package zhan.android.aircable;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part done by AppHost, MainTabs built, its main looper kept running for
 * -Dlauncher.seconds (0 by default), and what the home tab shows printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launch() throws Exception {
		AppHost.start(2121, 2122);
		MainTabs activity = AppHost.launch();
		AppHost.idle(1000);
		System.out.println("FTP:  " + ((TextView) activity.findViewById(R.id.field_ftp)).getText());
		System.out.println("HTTP: " + ((TextView) activity.findViewById(R.id.field_http)).getText());
		AppHost.idle(Long.getLong("launcher.seconds", 0) * 1000);
		AppHost.stop();
	}
}
