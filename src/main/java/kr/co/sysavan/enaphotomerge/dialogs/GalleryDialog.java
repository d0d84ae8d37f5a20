/*
 * Shows device photos on two pages of a ViewFlipper: a grid of folders and a grid of the photos in
 * one folder. On inflation, loadGalleryDir reads the MediaStore thumbnail and image tables into
 * two static maps, grouping images by bucket and sorting each folder newest first, and
 * createGalleryDir binds the folder grid to them. Tapping a folder builds a photo adapter and
 * flips forward; the back button or back key flips back. Tapping a photo hands its file Uri to the
 * parent activity and hides the dialog, and after the first show the inflated view is kept
 * statically and only shown or hidden.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

import kr.co.sysavan.enaphotomerge.PhotoDrawable;
import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.R;
import kr.co.sysavan.enaphotomerge.Utils;
import kr.co.sysavan.valdalin.SSImageManager;

/**
 * 		Gallery Dialog: browses image folders and their photos.
 */
public class GalleryDialog extends SubMenuDialog {
	public static GalleryDialog Inst = null;
	
	/**
	 * Fixes the grid densities at three photos and two folders per row; each cell is a square
	 * whose side is the screen width divided by that count.
	 */
	public GalleryDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
		super(c, rl, mv);
		ItemPerRow = 3;
		FolderPerRow = 2;
	}
	
	@Override
	public void setTitle(TextView tvTitle) {
		tvTitle.setText(R.string.gallery_title);
	}

	enum ViewMode {
		None,
		Folder,
		Photo
	}
	/**
	 * None until inflateSub sets Folder; flipScreen switches between Folder and Photo, and
	 * updateBackBtn and processBack read it.
	 */
	ViewMode currViewMode = ViewMode.None; 
	private void setCurrViewMode(ViewMode vm) {
		currViewMode = vm;
	}
	
	final int ItemPerRow;
	final int FolderPerRow;
	/**
	 * Static, so they are shared by every instance and outlive a hidden dialog; loadGalleryDir
	 * clears and refills both. Folders are keyed by bucket name and keep the order in which each
	 * bucket first appears in the query, while thumbnails are keyed by the id of the image they
	 * belong to.
	 */
	public static LinkedHashMap<String, GalleryFolderItem> arrGalleryDir = new LinkedHashMap<String, GalleryFolderItem>();
	public static LinkedHashMap<String, GalleryThumb> arrGalleryThumb = new LinkedHashMap<String, GalleryThumb>();
	CountDownTimer mCDT = null;
	
	private void clearFlipAnimation() {
		ViewFlipper vf = (ViewFlipper) mVwInflated.findViewById(R.id.vf_layout);
		if (vf != null) {
			vf.clearAnimation();
		}
	}
	
	/**
	 * Gallery View Animation(Flip Screen)
	 * @param next true to show the photo grid, false to go back to the folder grid
	 */
	private void flipScreen(boolean next) {
		ViewFlipper vf = (ViewFlipper) mVwInflated.findViewById(R.id.vf_layout);
		AnimationSet asIn = new AnimationSet(true);
		AnimationSet asOut = new AnimationSet(true);
		asIn.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		asOut.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		// Slide distance as a fraction of the view's own width. Going forward, the new page comes
		// in from 3% to the right while the old one leaves 3% to the left; going back is the
		// mirror image, each paired with a 300 ms fade.
		float slide = 0.03f;
		if (next) {
			asIn.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, slide, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0));
			asOut.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -slide, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0));
		} else {
			asIn.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -slide, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0));
			asOut.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, slide, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0));
		}
		asIn.setDuration(300);
		asOut.setDuration(300);
		vf.setInAnimation(asIn);
		vf.setOutAnimation(asOut);
		if (vf != null) {
			if (next) {
				vf.showNext();
				setCurrViewMode(ViewMode.Photo);
			} else {
				vf.showPrevious();
				setCurrViewMode(ViewMode.Folder);
			}
		}
		updateBackBtn();
	}

	public void updateBackBtn() {
		View btBack = mVwInflated.findViewById(R.id.bt_back);
		if (btBack != null) {
			btBack.setVisibility((currViewMode == ViewMode.Photo) ? View.VISIBLE : View.GONE);
			// A new listener is set on each call, and a tap always returns to the folder page.
			btBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipScreen(false);
				}
			});
		}
	}
	
	@Override
	public boolean processBack() {
		boolean handled = false;
		if (currViewMode == ViewMode.Photo) {
			flipScreen(false);
			handled = true;
		}
		return handled;
	}

	/**
	 * Uses the MediaStore thumbnail path when one is stored for gi.id and otherwise the full image
	 * path; the full path is always passed as the second argument.
	 */
	public static PhotoDrawable getThumbDrawable(GalleryItem gi) {
		GalleryThumb gt = arrGalleryThumb.get(gi.id);
    	String imgPath = gi.imgPath;
    	String originImgPath = gi.imgPath;
    	if (gt != null) {
    		imgPath = gt.imgPath;
    	}
		return PhotoDrawable.createThumbFromMediaInfo(imgPath, originImgPath);
	}
	
	private void createGalleryEachDir(GalleryFolderItem gfi) {
		GridView gvPhoto = (GridView) mVwInflated.findViewById(R.id.gv_photo);
		if (gvPhoto != null) {
			// A new adapter is built for each folder tapped, so the photo grid shows the folder
			// just chosen.
			final GalleryPhotoAdapter gpa = new GalleryPhotoAdapter();
    		gpa.setGalleryFolderItem(gfi);
    		gvPhoto.setAdapter(gpa);
			gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mParentActivity != null) {
						GalleryItem gi = (GalleryItem) gpa.getItem(position);
						// The chosen photo is passed on as a file Uri built from its DATA path,
						// then the gallery hides and the activity's buttons are reset.
						Uri uri = Uri.fromFile(new File(gi.imgPath));
						mParentActivity.loadSelectedImageByUri(uri);
						hide();
						mParentActivity.resetBtn();
					}
				}
			});
		}
	}
	
	private void createGalleryDir() {
		GridView gvFolder = (GridView) mVwInflated.findViewById(R.id.gv_folder);
		if (gvFolder != null) {
			final GalleryFolderAdapter gfa = new GalleryFolderAdapter();
    		gvFolder.setAdapter(gfa);
    		gvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				GalleryFolderItem gfi = (GalleryFolderItem) gfa.getItem(position);
    				createGalleryEachDir(gfi);
    				flipScreen(true);
    			}
    		});
		}
	}

	/**
	 * Runs two MediaStore queries with no selection or sort order. Thumbnails are read before
	 * images so the thumbnail map is complete by the time a grid asks getThumbDrawable for a
	 * drawable.
	 */
	private void loadGalleryDir() {
		if (mParentActivity != null) {
			
			// 먼저 Thumb Info부터 읽는다.
			arrGalleryThumb.clear();
			String[] projection = {
				Images.Thumbnails._ID,
				Images.Thumbnails.IMAGE_ID,
				Images.Thumbnails.DATA
			};
			Cursor cur = mParentActivity.managedQuery(Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, "", null, "");
			if (cur != null && cur.moveToFirst()) {
				int idColumn = cur.getColumnIndex(Images.Thumbnails._ID);
				int imageIdColumn = cur.getColumnIndex(Images.Thumbnails.IMAGE_ID);
				int thumbdataColumn = cur.getColumnIndex(Images.Thumbnails.DATA);
				do {
					GalleryThumb gt = new GalleryThumb();
					gt.id = cur.getString(idColumn);
					gt.imgId = cur.getString(imageIdColumn);
					gt.imgPath = cur.getString(thumbdataColumn);
					// A later row for the same image id replaces the earlier one, so each image
					// keeps one thumbnail path.
					arrGalleryThumb.put(gt.imgId, gt);
				} while (cur.moveToNext());
			}
			
			// 여기서부터는 실제 이미지들을 읽는다.
			arrGalleryDir.clear();
			GalleryFolderItem gfi = null;
			String[] imageProjection = {
				Images.Media._ID,
				Images.Media.BUCKET_DISPLAY_NAME,
				Images.Media.DATE_TAKEN,
				Images.Media.SIZE,
				Images.Media.DISPLAY_NAME,
				Images.Media.DATA
			};
			cur = mParentActivity.managedQuery(Images.Media.EXTERNAL_CONTENT_URI, imageProjection, "", null, "");
			if (cur != null && cur.moveToFirst()) {
				int idColumn = cur.getColumnIndex(Images.Media._ID);
				int bucketColumn = cur.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
				int dateColumn = cur.getColumnIndex(Images.Media.DATE_TAKEN);
				int sizeColumn = cur.getColumnIndex(Images.Media.SIZE);
				int displayNameColumn = cur.getColumnIndex(Images.Media.DISPLAY_NAME);
				int dataColumn = cur.getColumnIndex(Images.Media.DATA);
				do {
					GalleryItem gi = new GalleryItem();
					gi.id = cur.getString(idColumn);
					// DATE_TAKEN is kept as text; GalleryDateCompare parses it as a long when
					// sorting.
					gi.date = cur.getString(dateColumn);
					gi.imgPath = cur.getString(dataColumn);
					gi.size = cur.getLong(sizeColumn);
					gi.displayName = cur.getString(displayNameColumn);
					String bucket = cur.getString(bucketColumn);
					// Groups rows by bucket name: the first row of a bucket creates its folder,
					// and later rows are appended to it in cursor order.
					if (arrGalleryDir.containsKey(bucket)) {
						gfi = arrGalleryDir.get(bucket);
					} else {
						gfi = new GalleryFolderItem();
						gfi.title = bucket;
						arrGalleryDir.put(bucket, gfi);
					}
					gfi.addItem(gi);
				} while (cur.moveToNext());
				// Legacy merge sort tolerates an inconsistent comparator
				try
				{
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				}
				catch (Exception err)
				{}
				// Each folder is sorted newest first; its first item then serves as the folder's
				// cover thumbnail in GalleryFolderAdapter.
				for (GalleryFolderItem folder : arrGalleryDir.values()) {
					if (folder.arrUri != null && folder.arrUri.size() > 0) {
						try {
							// An IllegalArgumentException from one folder's sort is swallowed, so
							// the remaining folders are still sorted.
							Collections.sort(folder.arrUri, new GalleryDateCompare());
						} catch (IllegalArgumentException e) {
						}
					}
				}
			}
		}
	}
	
	/**
	 * Set on the first show and shared across instances; while it is set, show and hide only
	 * toggle this view's visibility instead of going through the base class.
	 */
	public static View Inflated = null;
	@Override
	public void hide() {
		if (GalleryDialog.Inflated != null) {
			GalleryDialog.Inflated.setVisibility(View.GONE);
			clearFlipAnimation();
			SSImageManager.inst().recycleAll();
		} else {
			super.hide();
		}
	}
	
	@Override
	public void show() {
		if (GalleryDialog.Inflated != null) {
			clearFlipAnimation();
			GalleryDialog.Inflated.setVisibility(View.VISIBLE);
			// Reapplies the back button for the current page, since the view can be shown again
			// while on the photo page.
			updateBackBtn();
			mVwInflated.invalidate();
		} else {
			super.show();
			if (mVwInflated != null) {
				GalleryDialog.Inflated = mVwInflated;
			}
		}
	}
	
	@Override
	public void inflateSub(RelativeLayout rlParent) {
		View vRoot = View.inflate(mContext, R.layout.dlg_gallery, null);
		rlParent.addView(vRoot);
		
		// Data must be loaded before createGalleryDir, because GalleryFolderAdapter copies the
		// folder list when it is constructed.
		loadGalleryDir();
		createGalleryDir();
		setCurrViewMode(ViewMode.Folder);
	}
	
	/**
	 * Copies the folders once into an array in map order, so folders added to arrGalleryDir later
	 * do not appear in this adapter.
	 */
	class GalleryFolderAdapter extends BaseAdapter {
		GalleryFolderItem[] mGFI = null;
		public GalleryFolderAdapter() {
			Collection<GalleryFolderItem> c = GalleryDialog.arrGalleryDir.values();
			mGFI = new GalleryFolderItem[c.size()];
			int i = 0;
			for (GalleryFolderItem gfi : c) {
				mGFI[i++] = gfi;
			}
		}
		@Override
		public int getCount() {
			return mGFI.length;
		}
		@Override
		public Object getItem(int position) {
			return mGFI[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView != null) {
				v = convertView;
			} else {
				v = View.inflate(mContext, R.layout.gallery_folderitem, null);
			}
			GalleryFolderItem gfi = (GalleryFolderItem) getItem(position);
			TextView tv;
			
			tv = (TextView) v.findViewById(R.id.tv_name);
			if (tv != null) {
				tv.setText(gfi.title);
			}
			tv = (TextView) v.findViewById(R.id.tv_cnt);
			if (tv != null) {
				tv.setText(String.valueOf(gfi.arrUri.size()));
			}
			// The cover is the folder's first photo, which is the newest when the sort succeeded.
			if (gfi.arrUri.size() > 0) {
				ImageView ivThumb = (ImageView) v.findViewById(R.id.iv_img);
				if (ivThumb != null) {
					GalleryItem gi = gfi.arrUri.get(0);
					PhotoDrawable pd = getThumbDrawable(gi);
					ivThumb.setImageDrawable(pd);
				}
			}
			// The cell is square: on a 1080 px wide screen with two folders per row, w = h = 1080
			// / 2 - 0 = 540 px.
			int yudori = 0;
			DisplayMetrics dm = Utils.getDisplayMetrics();
			int w = dm.widthPixels / FolderPerRow - yudori;
			int h = dm.widthPixels / FolderPerRow - yudori;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, h);
			v.setLayoutParams(lp);
			return v;
		}
	}
	
	/**
	 * setGalleryFolderItem must be called before the grid uses this adapter; until then mGI is
	 * null.
	 */
	class GalleryPhotoAdapter extends BaseAdapter {
		GalleryFolderItem mGFI = null;
		GalleryItem[] mGI = null;
		public void setGalleryFolderItem(GalleryFolderItem gfi) {
			mGFI = gfi;
			mGI = new GalleryItem[mGFI.arrUri.size()];
			int i = 0;
			for (GalleryItem gi : mGFI.arrUri) {
				mGI[i++] = gi;
			}
		}
		@Override
		public int getCount() {
			return mGI.length;
		}
		@Override
		public Object getItem(int position) {
			return mGI[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryItem gi = mGI[position];
			View v;
			if (convertView != null) {
				v = convertView;
			} else {
				v = View.inflate(mContext, R.layout.gallery_photoitem, null);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.iv_img);
			iv.setImageDrawable(getThumbDrawable(gi));
			DisplayMetrics dm = Utils.getDisplayMetrics();
			// With three per row on a 1080 px wide screen, each cell is 360 by 360 px.
			int w = dm.widthPixels / ItemPerRow;
			int h = dm.widthPixels / ItemPerRow;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, h);
			v.setLayoutParams(lp);
			return v;
		}
	}
}
