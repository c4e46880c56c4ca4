/*
 * Resets the app, gives a fix at store 1, and launches MainActivity at a fixed 360×640 dp xhdpi
 * size with native graphics, so the window draws real pixels. It waits for a nearest store id and
 * for Home's lay_more text, without asserting either. It then prints every visible text and the
 * texts of any showing dialog, and draws the decor view into a PNG beside test-classes.
 */
package com.ralrarix.customer;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.melvetix.util.AppUtil;
import com.ralrarix.customer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Runs the app in its host (README): the backend stand-in on 8765, a location fix at store 1,
 * MainActivity launched; once the nearest store is found and Home has loaded it prints the texts on
 * screen and writes a screenshot to the build folder (target/app.png).
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void run() throws Exception {
		AppTestSupport.reset();
		AppTestSupport.giveFix(AppTestSupport.STORE_LAT, AppTestSupport.STORE_LNG, "武林广场");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Up to 30 s; the result only changes the printed line and never fails the run.
		boolean found = AppTestSupport.idleUntil(
				() -> !AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "").isEmpty(), 30000);
		View home = activity.findViewById(R.id.tab1);
		// This 10 s wait's result is ignored too; the extra 500 ms lets late layouts settle before
		// the capture.
		AppTestSupport.idleUntil(() -> AppTestSupport.findByText(home,
				activity.getString(R.string.lay_more)) != null, 10000);
		AppTestSupport.idleFor(500);
		System.out.println("== 最近门店: " + (found ? AppUtil.getParam(AppUtil.U_NEAR_STORE_ID, "") : "(未找到)"));

		View decor = activity.getWindow().getDecorView();
		System.out.println("== 屏幕上的文字:");
		for (TextView tv : AppTestSupport.shownTexts(decor)) {
			// getGlobalVisibleRect drops texts scrolled or clipped out of the window; the dialog
			// texts below are printed without that check.
			if (tv.getText().length() > 0 && tv.getGlobalVisibleRect(new android.graphics.Rect())) {
				System.out.println("  " + tv.getText());
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("== 对话框:");
				for (TextView tv : AppTestSupport.shownTexts(d.getWindow().getDecorView())) {
					if (tv.getText().length() > 0) {
						System.out.println("  " + tv.getText());
					}
				}
			}
		}

		// Sized to the decor view; at xhdpi (2×) a full-screen decor of 360×640 dp is 720×1280
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// test-classes/robolectric.properties -> the build folder
		File buildDir = new File(AppLauncher.class.getResource("/robolectric.properties").toURI())
				.getParentFile().getParentFile();
		File png = new File(buildDir, "app.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== 截图: " + png.getAbsolutePath());
		// Stops the Volley queue at the end; an exception earlier in the method skips this.
		AppTestSupport.tearDown();
	}
}
