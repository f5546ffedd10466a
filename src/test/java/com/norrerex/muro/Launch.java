/*
 * Walks the app's real start-up chain under Robolectric with native graphics: a stub CMS serves
 * the data, SetupActivity is built from a launcher-style intent, and each activity it starts is
 * then built from the intent it was started with, until one starts nothing. AsyncTasks are forced
 * to run inline, so each screen has its data before it is drawn to a PNG.
 */
package com.norrerex.muro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cms.CmsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: runs the stub CMS, launches SetupActivity as the launcher would (with the "language"
 * extra when -Dlanguage= is given), then each activity the app starts in turn, and writes a PNG of
 * every screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws IOException {
		CmsServer server = CmsServer.start("stubs/cms/data");
		try {
			// Runs every AsyncTask on the calling thread, so the network work a screen starts is
			// finished by the time the main looper is idled.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class);
			if (System.getProperty("language") != null) {
				intent.putExtra("language", System.getProperty("language"));
			}
			Class<? extends Activity> screen = SetupActivity.class;
			while (intent != null) {
				Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				writeScreen(activity);
				// Pops the intent the activity started, if any; null ends the loop, so the walk
				// stops at the first screen that starts no other.
				intent = shadowOf(activity).getNextStartedActivity();
				if (intent != null) {
					screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} finally {
			server.stop();
		}
	}

	private static void writeScreen(Activity activity) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() has already measured.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Named by the activity's simple class name, so a class reached twice overwrites its
		// earlier PNG.
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file);
	}
}
