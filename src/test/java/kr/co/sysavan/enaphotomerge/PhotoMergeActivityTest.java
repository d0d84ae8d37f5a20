/*
 * Tests of the main photo-merge screen in the full build. They cover the launch path through
 * IntroActivity, laying out slots for a chosen layout, a picker that cannot close before a choice,
 * changing layouts with a photo loaded, the frame panel's drawing and aspect ratios, stickers,
 * options, help and the back key. Open panels are tracked in the static
 * SubMenuDialog.currSelectedDlg, and slots and stickers in the static lists
 * PhotoImageLayout.ArrImages and StickerView.ArrStickers, which the tests read directly. Native
 * graphics mode lets the frame test read drawn pixels.
 */
package kr.co.sysavan.enaphotomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import kr.co.sysavan.enaphotomerge.dialogs.FrameDialog;
import kr.co.sysavan.enaphotomerge.dialogs.HelpDialog;
import kr.co.sysavan.enaphotomerge.dialogs.PhotoLayoutDialog;
import kr.co.sysavan.enaphotomerge.dialogs.StickerDialog;
import kr.co.sysavan.enaphotomerge.dialogs.SubMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMergeActivityTest extends AppTest {
	@Test
	public void launcherOpensTheMainScreenWithTheLayoutPickerUp() {
		// The launch intent of this package names IntroActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kr.co.sysavan.enaphotomerge_googlemarket");
		assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
		Activity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
		// INTRO_MILLIS of looper time ends the intro, which then finishes and starts the main
		// screen.
		idleFor(IntroActivity.INTRO_MILLIS);
		assertTrue(intro.isFinishing());
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(PhotoMergeActivity.class.getName(), next.getComponent().getClassName());

		Robolectric.buildActivity(PhotoMergeActivity.class, next).setup();
		idle();
		assertTrue(Constants.fullVer);
		assertNotNull(Constants.HaadOption);
		// On first start the layout picker is the open panel.
		assertTrue(SubMenuDialog.currSelectedDlg instanceof PhotoLayoutDialog);
		assertEquals(View.VISIBLE, PhotoLayoutDialog.Inflated.getVisibility());
		assertEquals(4, PhotoTemplateManager.inst().ArrRows.size());
	}

	@Test
	public void choosingALayoutLaysOutOneSlotPerRectUnderTheFrame() {
		PhotoMergeActivity a = startMain();
		// Layout 3a has three rects, and the frame view is the last child, so it draws over the
		// slots.
		chooseLayout("3a");
		RelativeLayout merge = (RelativeLayout) a.findViewById(R.id.rl_merge);
		assertEquals(3, PhotoImageLayout.ArrImages.size());
		assertTrue(merge.getChildAt(merge.getChildCount() - 1) instanceof PhotoFrameView);
		// The second rect [0,50,50,100] sits at the left half of the lower half.
		PhotoImageLayout second = PhotoImageLayout.ArrImages.get(1);
		// Sizes and positions are compared with a 1-pixel tolerance for rounding.
		assertEquals(merge.getWidth() / 2, second.getWidth(), 1);
		assertEquals(merge.getHeight() / 2, second.getTop(), 1);
		assertNull("the picker closes", SubMenuDialog.currSelectedDlg);
		assertEquals(View.GONE, PhotoLayoutDialog.Inflated.getVisibility());
	}

	@Test
	public void thePickerRefusesToCloseUntilALayoutIsChosen() {
		PhotoMergeActivity a = startMain();
		View close = PhotoLayoutDialog.Inflated.findViewById(R.id.bt_close);
		// With no layout chosen, close only shows the prefer_select_layout toast.
		close.performClick();
		assertEquals(a.getString(R.string.prefer_select_layout), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, PhotoLayoutDialog.Inflated.getVisibility());

		chooseLayout("1a");
		// Once a layout is set, reopening the picker lets close hide it.
		a.findViewById(R.id.bt_menu_layout).performClick();
		close.performClick();
		assertEquals(View.GONE, PhotoLayoutDialog.Inflated.getVisibility());
	}

	@Test
	public void changingTheLayoutWithPhotosAsksToKeepOrReset() throws Exception {
		PhotoMergeActivity a = startMain();
		chooseLayout("2a");
		// A 40x40 red photo goes into the first slot.
		PhotoImageLayout.ArrImages.get(0).loadPhoto(android.net.Uri.fromFile(writeJpeg(new java.io.File(a.getCacheDir(), "p.jpg"), 40, 40, 0xFFFF0000)));
		PhotoImageLayout.ArrImages.get(0).findViewById(R.id.bt_large).performClick();
		idleFor(300);
		a.findViewById(R.id.bt_menu_layout).performClick();
		// Choosing 2b while a photo is loaded asks first; the neutral button is the reset choice.
		chooseLayout("2b");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.change_layout_with_reset), ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The reset selects 2b, drops the loaded photo and leaves slot 0 at orientation 0.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("2b", PhotoTemplateManager.inst().SelectedItem.id);
		assertFalse(a.isMergeImageLoaded());
		assertEquals("the reset slot starts unturned", 0, PhotoImageLayout.ArrImages.get(0).getOrientation());
	}

	/**
	 * A tap made of a down and an up at one point, sent to the window root so it reaches whatever
	 * view lies there on screen.
	 */
	static void tap(View root, float x, float y) {
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
	}

	/**
	 * A fixed 360x640 dp xhdpi screen, whose width all seven ratio buttons must fit inside.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theFramePanelShowsTheMergeViewAndEachRatioFitsAndTakesATap() {
		PhotoMergeActivity a = startMain();
		chooseLayout("1a");
		a.findViewById(R.id.bt_menu_frame).performClick();
		assertTrue(SubMenuDialog.currSelectedDlg instanceof FrameDialog);
		((SeekBar) a.findViewById(R.id.sb_color)).setProgress(3);
		((SeekBar) a.findViewById(R.id.sb_borderwidth)).setProgress(20);
		// The sample point 5 pixels in from merge's left edge and three quarters down is expected
		// to fall on the frame line after these settings.
		idle();
		View root = a.getWindow().getDecorView(), merge = a.findViewById(R.id.rl_merge);
		// The whole window, panel included, is drawn to a bitmap, so the pixel read is what
		// actually lies on top.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		merge.getLocationOnScreen(at);
		// The magenta frame line along the left edge shows through the panel.
		int px = screen.getPixel(at[0] + 5, at[1] + merge.getHeight() * 3 / 4);
		// Any shade passes where red is over three times green and blue over twice green.
		assertTrue(Integer.toHexString(px), Color.red(px) > 3 * Color.green(px) && Color.blue(px) > 2 * Color.green(px));

		int[] ids = { R.id.rb_ratio1to1, R.id.rb_ratio3to4, R.id.rb_ratio2to3, R.id.rb_ratio9to16, R.id.rb_ratio4to3, R.id.rb_ratio3to2, R.id.rb_ratio16to9 };
		int[][] ratios = { { 1, 1 }, { 3, 4 }, { 2, 3 }, { 9, 16 }, { 4, 3 }, { 3, 2 }, { 16, 9 } };
		// The ratios are tapped from the last (16:9) back to the first (1:1). Each button must lie
		// inside the screen width, keep its text on one line and become checked.
		for (int i = ids.length - 1; i >= 0; i--) {
			RadioButton b = (RadioButton) a.findViewById(ids[i]);
			b.getLocationOnScreen(at);
			assertTrue(at[0] >= 0 && b.getWidth() > 0 && at[0] + b.getWidth() <= root.getWidth());
			assertEquals("the ratio's text fits on one line", 1, b.getLineCount());
			tap(root, at[0] + b.getWidth() / 2f, at[1] + b.getHeight() / 2f);
			idle();
			assertTrue(b.isChecked());
			// LayoutRatioX holds the ratio's first number, and merge's height follows width × y /
			// x within 2 pixels; at 16:9 a 640-pixel width gives 360.
			assertEquals(ratios[i][0], OptionManager.inst().getPrefInt(OptionManager.LayoutRatioX, 0));
			assertEquals(merge.getWidth() * ratios[i][1] / (float) ratios[i][0], merge.getHeight(), 2);
		}
		assertTrue("the panel stays modal", SubMenuDialog.currSelectedDlg instanceof FrameDialog);
	}

	@Test
	public void aStickerIsAddedOverTheMergeViewAndClosed() {
		// The controller is kept so the screen can be destroyed at the end.
		org.robolectric.android.controller.ActivityController<PhotoMergeActivity> screen = Robolectric.buildActivity(PhotoMergeActivity.class).setup();
		PhotoMergeActivity a = screen.get();
		idle();
		chooseLayout("1a");
		a.findViewById(R.id.bt_menu_sticker).performClick();
		StickerDialog dlg = (StickerDialog) SubMenuDialog.currSelectedDlg;
		assertEquals(3, dlg.mArrStickerBasic.size());
		a.addSticker(dlg.mArrStickerBasic.get(0));
		idle();
		assertEquals(1, StickerView.ArrStickers.size());
		StickerView sv = StickerView.ArrStickers.get(0);
		// The sticker is added straight into rl_merge.
		assertSame(a.findViewById(R.id.rl_merge), sv.getParent());
		sv.findViewById(R.id.bt_close).performClick();
		// The 600 ms lets the close run its posted removal.
		idleFor(600);
		assertEquals(0, StickerView.ArrStickers.size());
		assertNull(sv.getParent());

		a.addSticker(dlg.mArrStickerBasic.get(1));
		idle();
		// Destroying the screen empties both static lists.
		screen.destroy();
		assertTrue("leaving keeps no sticker or slot of the screen", StickerView.ArrStickers.isEmpty() && PhotoImageLayout.ArrImages.isEmpty());
	}

	@Test
	public void optionsAreStoredAtOnce() {
		PhotoMergeActivity a = startMain();
		chooseLayout("1a");
		// The option controls write their preferences as they change, with no separate save step.
		a.findViewById(R.id.bt_menu_option).performClick();
		((SeekBar) a.findViewById(R.id.sb_quality)).setProgress(35);
		((CheckBox) a.findViewById(R.id.cb_inappgallery)).setChecked(false);
		assertEquals(35, OptionManager.inst().getPrefInt(OptionManager.OptionImageQuality, 0));
		assertFalse(OptionManager.inst().getPrefBoolean(OptionManager.OptionUseInAppGallery, true));
	}

	@Test
	public void helpShowsThreeFaqsWithoutThePurchaseBannerInTheFullVersion() {
		PhotoMergeActivity a = startMain();
		chooseLayout("1a");
		a.findViewById(R.id.bt_menu_help).performClick();
		assertTrue(SubMenuDialog.currSelectedDlg instanceof HelpDialog);
		LinearLayout faqs = (LinearLayout) a.findViewById(R.id.ll_faq);
		assertEquals(3, faqs.getChildCount());
		// The full build hides the purchase banner in help.
		assertEquals(View.GONE, a.findViewById(R.id.rl_banner).getVisibility());
	}

	@Test
	public void backClosesThePanelThenLeaves() {
		PhotoMergeActivity a = startMain();
		// With the picker up and no layout chosen, back finishes the activity.
		a.onBackPressed();
		assertTrue("before a choice back leaves the app", a.isFinishing());

		a = startMain();
		chooseLayout("1a");
		a.findViewById(R.id.bt_menu_help).performClick();
		// With a panel open, back closes the panel first, and a second back leaves.
		a.onBackPressed();
		assertNull(SubMenuDialog.currSelectedDlg);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
