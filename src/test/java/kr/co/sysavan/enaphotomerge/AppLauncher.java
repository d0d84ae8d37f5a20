package kr.co.sysavan.enaphotomerge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android's launcher does (launcher intent, then the screen it opens), or
 * the activity named by -Dlaunch.activity, and writes a picture of the screen reached to
 * target/screen.png. Left out of the default test run; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("launch.activity", "");
		Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		Activity shown = start(intent);
		AppTest.idleFor(2000);
		Intent next = shadowOf(shown).getNextStartedActivity();
		if (shown.isFinishing() && next != null) {
			shown = start(next);
			AppTest.idleFor(2000);
		}
		View root = shown.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File out = new File("target/screen.png");
		FileOutputStream fos = new FileOutputStream(out);
		bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("Reached " + shown.getClass().getName() + "; screen written to " + out.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
