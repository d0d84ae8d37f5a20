/*
 * Runs the valdalin example layout and its controls: a grid that packs fixed-width items into
 * centred rows, a sectioned adapter that puts a header before each section, an image button whose
 * colour filter follows its pressed and enabled state, and an image progress bar drawn into a
 * bitmap. Each test gets a fresh set-up Activity from the field initialiser.
 */
package kr.co.sysavan.valdalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import kr.co.sysavan.enaphotomerge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's example of the valdalin controls, run as written. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
	/**
	 * JUnit makes a new instance per test, so every test starts with its own resumed Activity.
	 */
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void theGridShowsAsManyColumnWideNamesInARowAsItsWidthHolds() {
		act.setContentView(R.layout.valdalin_example);
		SSGridView grid = (SSGridView) act.findViewById(R.id.example_grid);
		String[] names = new String[10];
		for (int i = 0; i < names.length; i++)
			names[i] = "name " + i;
		// SSGridAdapter regroups the flat list of names into row views sized for the grid.
		SSGridAdapter rows = new SSGridAdapter(act, grid, new ArrayAdapter<String>(act, R.layout.valdalin_example_item, names));
		grid.setAdapter(rows);
		// Runs the pending layout so the rows exist before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// 80dp columns: 4 fit in the 320dp screen, so 10 names take rows of 4, 4 and 2.
		assertEquals(4, rows.getItemCountInRow());
		assertEquals(3, grid.getChildCount());
		// Column width and screen width are in pixels, so the bounds check below compares like
		// with like.
		int column = grid.getColumnWidth(), screen = act.getResources().getDisplayMetrics().widthPixels;
		int[] at = new int[2];
		for (int r = 0; r < 3; r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			assertEquals(r < 2 ? 4 : 2, row.getChildCount());
			// Side by side on screen; the short last row is centred.
			for (int i = 0, left = 0; i < row.getChildCount(); i++, left = at[0] + column) {
				TextView item = (TextView) row.getChildAt(i);
				assertEquals(names[r * 4 + i], item.getText().toString());
				assertEquals(column, item.getWidth());
				item.getLocationOnScreen(at);
				assertTrue(at[0] >= left && at[0] + column <= screen);
			}
		}
	}

	@Test
	public void sectionsPutAHeaderBeforeEachSectionsRows() {
		SSSectionedGridAdapter s = new SSSectionedGridAdapter(act);
		s.setHeaderListAdapter(new ArrayAdapter<Object>(act, android.R.layout.simple_list_item_1));
		s.addSection("first", new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		s.addSection("second", new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, new String[0]));
		// 5 positions: the first section's header plus its rows take positions 0 to 3, and the
		// empty second section adds only its header at 4. The test checks just positions 0, 3 and
		// 4.
		assertEquals(5, s.getCount());
		assertEquals(SSSectionedGridAdapter.TYPE_SECTION_HEADER, s.getItemViewType(0));
		assertEquals(SSSectionedGridAdapter.TYPE_GRIDVIEW, s.getItemViewType(3));
		assertEquals(SSSectionedGridAdapter.TYPE_SECTION_HEADER, s.getItemViewType(4));
	}

	@Test
	public void theButtonTakesItsStateTintsFromXml() {
		act.setContentView(R.layout.valdalin_example);
		SSImageButton b = (SSImageButton) act.findViewById(R.id.example_button);
		// No filter at rest. Pressed gives the tint_touch colour in SRC_ATOP, and disabled gives
		// the fixed filter asserted below.
		assertNull(b.getColorFilter());
		b.setPressed(true);
		assertEquals(new PorterDuffColorFilter(act.getColor(R.color.tint_touch), PorterDuff.Mode.SRC_ATOP), b.getColorFilter());
		b.setPressed(false);
		b.setEnabled(false);
		assertEquals(new PorterDuffColorFilter(0xAA606060, PorterDuff.Mode.SRC_ATOP), b.getColorFilter());
	}

	@Test
	public void theProgressBarFillsItsShareOfTheWidth() {
		act.setContentView(R.layout.valdalin_example);
		SSImgProgressBar bar = (SSImgProgressBar) act.findViewById(R.id.example_progress);
		// measure(0, 0) passes unspecified specs; layout then fixes the bar at 200×16 so the fill
		// can be measured in pixels.
		bar.measure(0, 0);
		bar.layout(0, 0, 200, 16);
		Bitmap bm = Bitmap.createBitmap(200, 16, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bm));
		// 25 of 100: the fill ends at 50px.
		assertEquals(0xFF43A047, bm.getPixel(40, 8));
		assertEquals(0xFF9E9E9E, bm.getPixel(60, 8));
	}
}
