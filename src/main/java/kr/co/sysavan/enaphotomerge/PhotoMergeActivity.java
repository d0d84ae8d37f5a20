package kr.co.sysavan.enaphotomerge;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadActivityBase;

import java.util.ArrayList;

import kr.co.sysavan.enaphotomerge.dialogs.FrameDialog;
import kr.co.sysavan.enaphotomerge.dialogs.GalleryDialog;
import kr.co.sysavan.enaphotomerge.dialogs.HelpDialog;
import kr.co.sysavan.enaphotomerge.dialogs.OptionDialog;
import kr.co.sysavan.enaphotomerge.dialogs.PhotoLayoutDialog;
import kr.co.sysavan.enaphotomerge.dialogs.StickerDialog;
import kr.co.sysavan.enaphotomerge.dialogs.SubMenuDialog;
import kr.co.sysavan.ssutils.SSUtils;

/**
 * The main screen: the merge view (one PhotoImageLayout per rect of the chosen layout, the frame
 * over them, stickers over that), a bottom menu opening the panels, and in the free version an ad
 * banner below it. It opens with the layout picker up.
 */
public class PhotoMergeActivity extends HaadActivityBase {
	static final int REQ_PICK_IMAGE = 1;

	/** The merge view's on-screen height; PhotoSave scales the frame's lines from it. */
	public static float MergeViewHeight = 1;

	RelativeLayout mRlRoot = null;
	RelativeLayout mRlMerge = null;
	PhotoFrameView mFrameView = null;
	PhotoImageLayout mSelectedSlot = null;
	View[] mMenuButtons = null;
	int mMergeWidth = 0;
	int mMergeHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application app = getApplication();
		Utils.setApplication(app);
		Utils.setActivity(this);
		SSUtils.setApplication(app);
		OptionManager.inst().setApplication(app);
		PhotoTemplateManager.inst().setApplication(app);
		PhotoBimapManager.inst().setApplication(app);

		// A new screen starts with no layout chosen and empty slots.
		OptionManager.LayoutSelected = false;
		PhotoTemplateManager.inst().updateSelectedTemplate(null, null);
		PhotoBimapManager.inst().clearAll();
		PhotoImageLayout.ArrImages.clear();
		PhotoImageLayout.CurrSelected = null;
		StickerView.ArrStickers.clear();
		PhotoTemplateManager.inst().init();

		setContentView(R.layout.activity_photomerge);
		mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		mRlMerge = (RelativeLayout) findViewById(R.id.rl_merge);
		mRlMerge.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				MergeViewHeight = v.getHeight();
			}
		});
		setMergeViewRatio();

		final View btLayout = findViewById(R.id.bt_menu_layout);
		final View btFrame = findViewById(R.id.bt_menu_frame);
		final View btSticker = findViewById(R.id.bt_menu_sticker);
		final View btOption = findViewById(R.id.bt_menu_option);
		final View btHelp = findViewById(R.id.bt_menu_help);
		mMenuButtons = new View[] { btLayout, btFrame, btSticker, btOption, btHelp };
		View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btLayout) {
					openPanel(PhotoLayoutDialog.Inst, v);
				} else if (v == btFrame) {
					openPanel(new FrameDialog(PhotoMergeActivity.this, mRlRoot, PhotoMergeActivity.this), v);
				} else if (v == btSticker) {
					openPanel(new StickerDialog(PhotoMergeActivity.this, mRlRoot, PhotoMergeActivity.this), v);
				} else if (v == btOption) {
					openPanel(new OptionDialog(PhotoMergeActivity.this, mRlRoot, PhotoMergeActivity.this), v);
				} else if (v == btHelp) {
					openPanel(new HelpDialog(PhotoMergeActivity.this, mRlRoot, PhotoMergeActivity.this), v);
				}
			}
		};
		for (View b : mMenuButtons) {
			b.setOnClickListener(menuListener);
		}
		findViewById(R.id.bt_menu_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetBtn();
				new PhotoSave(PhotoMergeActivity.this, PhotoMergeActivity.this).savePhoto();
			}
		});

		if (!Constants.fullVer) {
			RelativeLayout rlAd = (RelativeLayout) findViewById(R.id.rl_ad);
			rlAd.setVisibility(View.VISIBLE);
			initHaad(rlAd, false, Constants.HaadOption, null);
			getHaadCtrl().showCPC();
		}

		PhotoLayoutDialog.Inflated = null;
		GalleryDialog.Inflated = null;
		PhotoLayoutDialog.Inst = new PhotoLayoutDialog(this, mRlRoot, this);
		GalleryDialog.Inst = new GalleryDialog(this, mRlRoot, this);
		openPanel(PhotoLayoutDialog.Inst, btLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SubMenuDialog.currSelectedDlg = null;
		PhotoLayoutDialog.Inflated = null;
		GalleryDialog.Inflated = null;
		PhotoLayoutDialog.Inst = null;
		GalleryDialog.Inst = null;
		// The shared lists would keep this screen's views, and with them the screen, reachable.
		PhotoImageLayout.ArrImages.clear();
		PhotoImageLayout.CurrSelected = null;
		StickerView.ArrStickers.clear();
	}

	void openPanel(SubMenuDialog dlg, View btn) {
		resetBtn();
		if (btn != null)
			btn.setSelected(true);
		dlg.show();
		SubMenuDialog.currSelectedDlg = dlg;
	}

	/**
	 * Closes the open panel and clears the menu's selection.
	 */
	public void resetBtn() {
		SubMenuDialog dlg = SubMenuDialog.currSelectedDlg;
		if (dlg != null) {
			dlg.hide();
			SubMenuDialog.currSelectedDlg = null;
		}
		for (View b : mMenuButtons) {
			b.setSelected(false);
		}
	}

	@Override
	public void onBackPressed() {
		SubMenuDialog dlg = SubMenuDialog.currSelectedDlg;
		// The layout picker stays until a layout is chosen.
		if (dlg != null && !(dlg instanceof PhotoLayoutDialog && !OptionManager.LayoutSelected)) {
			if (!dlg.processBack()) {
				resetBtn();
			}
			return;
		}
		super.onBackPressed();
	}

	private RelativeLayout.LayoutParams getSlotLayoutParams(RectF r) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Math.round(r.width() * mMergeWidth / 100f), Math.round(r.height() * mMergeHeight / 100f));
		lp.setMargins(Math.round(r.left * mMergeWidth / 100f), Math.round(r.top * mMergeHeight / 100f), 0, 0);
		return lp;
	}

	/**
	 * Lays out one slot per rect of the selected layout, with the frame over them. A slot keeps the
	 * photo (and its turn) of the slot it replaces; a slot without a photo starts unturned.
	 */
	public void updateMergeView() {
		ArrayList<PhotoImageLayout> olds = new ArrayList<PhotoImageLayout>(PhotoImageLayout.ArrImages);
		for (PhotoImageLayout pil : olds) {
			mRlMerge.removeView(pil);
		}
		PhotoImageLayout.ArrImages.clear();
		PhotoImageLayout.CurrSelected = null;
		mSelectedSlot = null;
		if (mFrameView != null) {
			mRlMerge.removeView(mFrameView);
			mFrameView = null;
		}

		PhotoTemplateManager.PhotoTemplateItem item = PhotoTemplateManager.inst().SelectedItem;
		if (item == null)
			return;
		for (int i = 0; i < item.arrRects.size(); i++) {
			int rotation = i < olds.size() && PhotoBimapManager.inst().getBitmap(i) != null ? olds.get(i).getOrientation() : 0;
			final PhotoImageLayout pil = new PhotoImageLayout(this, i, rotation);
			pil.setParentActivity(this);
			pil.setOriginRect(item.arrRects.get(i));
			// The photo's zoom depends on the slot's size, known only after layout.
			pil.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
					if (r - l != or - ol || b - t != ob - ot)
						pil.refreshPhoto();
				}
			});
			mRlMerge.addView(pil, getSlotLayoutParams(item.arrRects.get(i)));
			PhotoImageLayout.ArrImages.add(pil);
		}
		mFrameView = new PhotoFrameView(this);
		mFrameView.setPhotoTemplateItem(item);
		mFrameView.setFrameMode(PhotoFrameView.ModeMergeView);
		mRlMerge.addView(mFrameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		for (StickerView sv : StickerView.ArrStickers) {
			sv.bringToFront();
		}
	}

	public boolean isMergeImageLoaded() {
		for (PhotoImageLayout pil : PhotoImageLayout.ArrImages) {
			if (pil.isImageLoaded())
				return true;
		}
		return false;
	}

	public void setMergeViewBorder() {
		int border = OptionManager.inst().getPrefInt(OptionManager.LayoutBorderWidth, OptionManager.LayoutBorderWidthDefault);
		for (PhotoImageLayout pil : PhotoImageLayout.ArrImages) {
			if (pil.isImageLoaded())
				pil.setCloseBtnMargin(border);
		}
		if (mFrameView != null)
			mFrameView.invalidate();
	}

	/**
	 * Sizes the merge view to the stored ratio, as wide as the screen unless that is too high for
	 * the space above the menu (and the free version's 64dp ad banner).
	 */
	public void setMergeViewRatio() {
		int ratioX = OptionManager.inst().getPrefInt(OptionManager.LayoutRatioX, OptionManager.LayoutRatioXDefault);
		int ratioY = OptionManager.inst().getPrefInt(OptionManager.LayoutRatioY, OptionManager.LayoutRatioYDefault);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float maxH = dm.heightPixels - Utils.DPtoPx(48) - (Constants.fullVer ? 0 : Utils.DPtoPx(64));
		float w = dm.widthPixels;
		float h = w * ratioY / ratioX;
		if (h > maxH) {
			h = maxH;
			w = h * ratioX / ratioY;
		}
		mMergeWidth = Math.round(w);
		mMergeHeight = Math.round(h);
		MergeViewHeight = mMergeHeight;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlMerge.getLayoutParams();
		lp.width = mMergeWidth;
		lp.height = mMergeHeight;
		mRlMerge.setLayoutParams(lp);
		for (PhotoImageLayout pil : PhotoImageLayout.ArrImages) {
			pil.setLayoutParams(getSlotLayoutParams(pil.getOriginRect()));
		}
	}

	/**
	 * A tap on an empty slot: the in-app gallery, or the system picker when that option is off.
	 */
	public void showPhotoSelectDialog(PhotoImageLayout pil) {
		mSelectedSlot = pil;
		if (OptionManager.inst().getPrefBoolean(OptionManager.OptionUseInAppGallery, OptionManager.OptionUseInAppGalleryDefault)) {
			openPanel(GalleryDialog.Inst, null);
		} else {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			try {
				startActivityForResult(i, REQ_PICK_IMAGE);
			} catch (ActivityNotFoundException e) {
				Utils.Toast(R.string.cant_open_picker);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			loadSelectedImageByUri(data.getData());
		}
	}

	/** Puts the photo into the slot that was tapped. */
	public void loadSelectedImageByUri(Uri uri) {
		if (mSelectedSlot != null)
			mSelectedSlot.loadPhoto(uri);
	}

	public void addSticker(StickerDialog.StickerData sd) {
		StickerView sv = new StickerView(this);
		sv.initLayout(mRlMerge, sd);
		sv.addToParent();
		resetBtn();
	}
}
