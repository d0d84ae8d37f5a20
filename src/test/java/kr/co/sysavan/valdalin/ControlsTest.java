package kr.co.sysavan.valdalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ArrayAdapter;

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
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void theGridPutsAsManyItemsInARowAsItsWidthHolds() {
		act.setContentView(R.layout.valdalin_example);
		SSGridView grid = (SSGridView) act.findViewById(R.id.example_grid);
		String[] names = new String[10];
		java.util.Arrays.fill(names, "item");
		SSGridAdapter rows = new SSGridAdapter(act, grid, new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, names));
		grid.setAdapter(rows);
		grid.measure(0, 0);
		grid.layout(0, 0, 320, 200);
		// 80dp columns: 4 in 320px, so 10 items take 3 rows.
		assertEquals(4, rows.getItemCountInRow());
		assertEquals(3, rows.getCount());
		assertEquals(2, ((android.view.ViewGroup) rows.getView(2, null, grid)).getChildCount());
	}

	@Test
	public void sectionsPutAHeaderBeforeEachSectionsRows() {
		SSSectionedGridAdapter s = new SSSectionedGridAdapter(act);
		s.setHeaderListAdapter(new ArrayAdapter<Object>(act, android.R.layout.simple_list_item_1));
		s.addSection("first", new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		s.addSection("second", new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, new String[0]));
		assertEquals(5, s.getCount());
		assertEquals(SSSectionedGridAdapter.TYPE_SECTION_HEADER, s.getItemViewType(0));
		assertEquals(SSSectionedGridAdapter.TYPE_GRIDVIEW, s.getItemViewType(3));
		assertEquals(SSSectionedGridAdapter.TYPE_SECTION_HEADER, s.getItemViewType(4));
	}

	@Test
	public void theButtonTakesItsStateTintsFromXml() {
		act.setContentView(R.layout.valdalin_example);
		SSImageButton b = (SSImageButton) act.findViewById(R.id.example_button);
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
		bar.measure(0, 0);
		bar.layout(0, 0, 200, 16);
		Bitmap bm = Bitmap.createBitmap(200, 16, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bm));
		// 25 of 100: the fill ends at 50px.
		assertEquals(0xFF43A047, bm.getPixel(40, 8));
		assertEquals(0xFF9E9E9E, bm.getPixel(60, 8));
	}
}
