/*
 * Base class holding the static helpers the photo-merge tests share: starting PhotoMergeActivity
 * with its main looper drained, advancing the looper, building touch events, finding and clicking
 * a cell in the layout picker, and writing one-colour JPEGs. The picker helpers read the static
 * PhotoLayoutDialog.Inflated view and the PhotoTemplateManager rows. They therefore rely on a
 * started main screen, and every test that calls them starts one first.
 */
package kr.co.sysavan.enaphotomerge;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import kr.co.sysavan.enaphotomerge.dialogs.PhotoLayoutDialog;

import org.robolectric.Robolectric;

/** Shared steps of the app's tests: start the main screen, pick a layout, make photos. */
public abstract class AppTest {
	protected static PhotoMergeActivity startMain() {
		// setup() runs create, start and resume, and idle() then runs the tasks those steps
		// posted.
		PhotoMergeActivity a = Robolectric.buildActivity(PhotoMergeActivity.class).setup().get();
		idle();
		return a;
	}

	protected static void idle() {
		// Runs every task already due on the paused main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static MotionEvent touch(int action, float x, float y) {
		// Down time and event time are the same instant with no meta state, and each call returns
		// a new event.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** The layout picker's cell of the template with this id. */
	protected static View cell(String id) {
		// Row r of ArrRows is matched to child r of lv_main, so the picker must list its rows in
		// the manager's order.
		LinearLayout rows = (LinearLayout) PhotoLayoutDialog.Inflated.findViewById(R.id.lv_main);
		ArrayList<PhotoTemplateManager.PhotoTemplateItemRow> arr = PhotoTemplateManager.inst().ArrRows;
		for (int r = 0; r < arr.size(); r++) {
			ViewGroup items = (ViewGroup) rows.getChildAt(r).findViewById(R.id.rl_items);
			ArrayList<View> frames = new ArrayList<View>();
			// Only PhotoFrameView children count, so the j-th frame lines up with the j-th item
			// even when the row holds other views.
			for (int i = 0; i < items.getChildCount(); i++) {
				if (items.getChildAt(i) instanceof PhotoFrameView)
					frames.add(items.getChildAt(i));
			}
			for (int j = 0; j < arr.get(r).arrItems.size(); j++) {
				if (arr.get(r).arrItems.get(j).id.equals(id))
					return frames.get(j);
			}
		}
		// An id found in no row fails the test.
		throw new AssertionError("no layout " + id);
	}

	protected static void chooseLayout(String id) {
		cell(id).performClick();
		// Runs the tasks the click posted.
		idle();
	}

	/** A JPEG of one colour. */
	protected static File writeJpeg(File f, int w, int h, int color) throws Exception {
		// Parent directories are created so a path inside a new folder still works.
		f.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f;
	}
}
