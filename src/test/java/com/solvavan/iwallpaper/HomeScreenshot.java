package com.solvavan.iwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens the manifest's launcher activity in Robolectric and leaves a
 * picture of the screen in target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenshot {
	@Test
	public void start() throws Exception {
		// Resolves the launcher from the manifest, so the picture follows whichever activity the
		// manifest marks as launcher.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0);
		Class<? extends Activity> main = Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class);
		View screen = Robolectric.buildActivity(main, launcher).setup().get().getWindow()
				.getDecorView();
		// the image loader decodes on its own threads and hands the bitmaps to the main looper
		for (int i = 0; i < 30; i++) {
			// Thirty rounds of 100 ms give the loader's threads about three seconds; each idle()
			// delivers what they have posted.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// createBitmap throws if the decor view has a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory, so run from the project root; FileOutputStream throws
		// if target does not exist.
		File file = new File("target/home.png").getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen picture: " + file);
	}
}
