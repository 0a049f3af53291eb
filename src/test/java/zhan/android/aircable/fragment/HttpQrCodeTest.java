package zhan.android.aircable.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zhan.android.aircable.AppHost;
import zhan.android.aircable.MainTabs;
import zhan.android.aircable.R;
import zhan.android.common.AndroidUtils;

/**
 * The home tab's HTTP button: a QR code of the server's address, saved as a PNG and read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HttpQrCodeTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private static Bitmap shownQrCode(MainTabs activity) {
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.http_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
	}

	@Test
	public void httpButtonShowsTheAddressAsQrCode() throws Exception {
		Application app = AppHost.start();
		MainTabs activity = AppHost.launch();
		Bitmap qr = shownQrCode(activity);
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("http://127.0.0.1:" + AppHost.httpPort, text);

		// saved in the app's folder, and read back from there the next time
		File png = new File(AndroidUtils.getAppDataDir(app, null), "127.0.0.1_" + AppHost.httpPort + ".png");
		assertTrue(BitmapFactory.decodeFile(png.getPath()).sameAs(qr));
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
		out.close();
		assertEquals(10, shownQrCode(activity).getWidth());

		// with the HTTP server off there is no address to show
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_http_enable", false).commit();
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.http_button).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.http_service_not_enabled), ShadowToast.getTextOfLatestToast());
	}
}
