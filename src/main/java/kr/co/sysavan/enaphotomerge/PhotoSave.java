/*
 * Renders the merged collage into one JPEG, then either stores it as a timestamped gallery photo
 * or hands it to another app through an explicit ACTION_SEND. savePhoto() asks for confirmation
 * when slots are empty, then savePhotoInternal offers gallery or other app. The gallery path runs
 * savePhoto(false), and saveToFile records mFilePath for the gallery scanner. The send path lists
 * share targets, writes a fixed temp JPEG with savePhoto(true), scans it and starts the chosen
 * activity from the scan callback. The send target fields must be set before the second scanner
 * connects, because its callbacks read them.
 */
package kr.co.sysavan.enaphotomerge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.utils.DecodeUtils;
import it.sephiroth.android.library.imagezoom.utils.DecodeUtilsForFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kr.co.sysavan.valdalin.SSImageManager;
import kr.co.sysavan.sspatcher.FileHelper;

public class PhotoSave {
	/**
	 * Request code passed to startActivityForResultUsingSelection, and from there to the chosen
	 * app's startActivityForResult.
	 */
	final int SEND_TO_OTHER_APP = 3;
	
	String storageRoot = "endorandstudio";
	String storageApp = storageRoot + "/enaphotomerge";
	/**
	 * Directory under external storage; getRootDirPath fills %s with the app_title string.
	 */
	String storagePrefix = storageApp + "/%s";
	/**
	 * %s is replaced with a 14-digit yyyyMMddHHmmss timestamp by getUniquePhotoName.
	 */
	String storageDefaultImgName = "pic%s.jpg";
	/**
	 * Fixed name reused for every send, so each send overwrites the previous temp file.
	 */
	String picToSend = "pic_to_send.jpg";
	
	Context mContext = null;
	Activity mActivity = null;
	/**
	 * Scanner for gallery saves; it is created once in the constructor and reconnected after each
	 * non-temp save.
	 */
	MediaScannerConnection mMediaScanner = null;
	/**
	 * Path of the last file written by saveToFile; mMediaScannerClient reads it when its
	 * connection comes up.
	 */
	String mFilePath = "";
	/**
	 * Target of the pending send; sendToOtherAppIntent sets it before mediaScanner connects, and
	 * onScanCompleted reads it.
	 */
	String mSendPackageName = "";
	String mSendClsName = "";
	int mSendRequestCode = 0;
	Handler mAfterSaveHandler = null;
	/**
	 * Separate scanner, created anew for each send and bound to mediaScannerClient.
	 */
	MediaScannerConnection mediaScanner = null;
	
	/**
	 * Creates the directory chain at construction, so later saves can assume it exists.
	 */
	public PhotoSave(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
		mMediaScanner = new MediaScannerConnection(context, mMediaScannerClient);
		initDirs();
	}
	
	/**
	 * The handler gets empty message 0 after every savePhoto(Boolean) run, in both modes and
	 * whether or not the save succeeded.
	 */
	public void setAfterSaveHandler(Handler h) {
		mAfterSaveHandler = h;
	}
	
	private String getRootDirPath() {
		String title = mContext.getString(R.string.app_title);
		return String.format(storagePrefix, title);
	}

	private String getUniquePhotoName() {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		
		String strDate = sdfDate.format(now);
		return String.format(storageDefaultImgName, strDate);
	}
	
	/**
	 * Parents are created before children: root, then the app folder, then the per-title folder.
	 */
	private void initDirs() {
		FileHelper.inst().createExternalPath(storageRoot);
		FileHelper.inst().createExternalPath(storageApp);
		FileHelper.inst().createExternalPath(getRootDirPath());
	}

	/**
	 * Returns true only when a bitmap was composed and written; saveTempFile selects the fixed
	 * send file and suppresses the result toast.
	 */
	private Boolean savePhoto(Boolean saveTempFile) {
		// Runs before the large output bitmap is allocated.
		SSImageManager.inst().recycleAll();

		DisplayMetrics dm = Utils.getDisplayMetrics();
		int deviceMin = 480;
		if (dm != null) {
			// Uses the shorter screen side; without metrics it stays 480, so wannabe becomes 1280.
			deviceMin = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
		}
		
		float wannabe;
		
		if (deviceMin <= 480) {
			wannabe = 1280;
		} else if (deviceMin <= 800) {
			wannabe = 2560;
		} else if (deviceMin <= 1024) {
			wannabe = 3840;
		} else {
			wannabe = 3840;
		}
		
		float optionVal = OptionManager.inst().getPrefInt(OptionManager.OptionImageQuality, OptionManager.OptionImageQualityDefault);
		// The quality option maps linearly between half and all of wannabe: with deviceMin 720
		// (wannabe 2560) and quality 50, targetHeight = 1280 + 0.5*2560*0.5 = 1920.
		int targetHeight = (int) (wannabe * 0.5 + (optionVal / 100.0f) * wannabe * 0.5);
		
		int ratioX = OptionManager.inst().getPrefInt(OptionManager.LayoutRatioX, OptionManager.LayoutRatioXDefault);
		int ratioY = OptionManager.inst().getPrefInt(OptionManager.LayoutRatioY, OptionManager.LayoutRatioYDefault);
		
		RectF rtTarget = new RectF();

		if (ratioX == 1 && ratioY == 1) {
			rtTarget.right = targetHeight;
			rtTarget.bottom = targetHeight;
		} else {
			// Height is fixed and width follows the ratio, so 4:3 with height 1920 gives width
			// 2560.
			rtTarget.right = (float) targetHeight * ((float) ratioX / (float) ratioY);
			rtTarget.bottom = targetHeight;
		}
		
		boolean ret = false;
		float scaleFactor = 1.0f;
		int retryCnt = 10;
		
		// Retry with a smaller bitmap when memory runs out
		do {
			// Each retry shrinks both sides by another 0.1 of the target, down to about 0.1 on the
			// tenth and last try; if every try fails, ret stays false.
			float targetBMWidth = rtTarget.width() * scaleFactor;
			float targetBMHeight = rtTarget.height() * scaleFactor;
			
			Bitmap bmToSave = null;
			
			try {
				bmToSave = Bitmap.createBitmap((int)targetBMWidth, (int)targetBMHeight, Bitmap.Config.ARGB_8888);
				
				Canvas canvas = new Canvas(bmToSave);
				
				for(PhotoImageLayout pil : PhotoImageLayout.ArrImages) {
					if (pil.isImageLoaded()) {
						// The origin rect is in percent of the output (0 to 100), as the divisions
						// by 100 below show.
						RectF rtPil = pil.getOriginRect();
						
						float pilRatio = rtPil.width()/100.0f;
						float rW = pilRatio * targetBMWidth;
						float rH = rtPil.height()/100.0f * targetBMHeight;	
						
						// The decode limit is twice the slot's larger side, capped at the output
						// width: a 50x100 percent slot on 2560x1920 gives rW 1280 and rH 1920, so
						// min(3840, 2560) = 2560.
						int maxSize = (int) Math.min(Math.max(rW, rH) * 2.0f, targetBMWidth);
						// At quality above 90 on high-resolution devices, the cap is raised to the
						// full output width.
						if (optionVal > 90 && Utils.isHighResolutionDevice()) {
							maxSize = (int) targetBMWidth;
						}
						
						Bitmap bm = DecodeUtils.decode(mContext, pil.mUri, maxSize, maxSize, pil.getOrientation());

						// The second decoder is tried when the first returns null; if both fail,
						// nothing is drawn for that slot.
						if (bm == null) {
							bm = DecodeUtilsForFile.decode(mContext, pil.mUri, maxSize, maxSize, pil.getOrientation());
						}
						
						if (bm != null) {
							RectF dstR = Utils.scaleRects(rtPil, targetBMWidth / 100.0f, targetBMHeight / 100.0f);
							// The source rect is computed for the decoded bitmap's actual width
							// and height, so the crop matches whatever size the decoder returned.
							Rect srcR = pil.getNormalizedImageRect(bm.getWidth(), bm.getHeight());
							
							canvas.drawBitmap(bm, srcR, dstR, new Paint());
							// Each decoded image is recycled right after drawing, so only one is
							// held alongside the output bitmap.
							bm.recycle();
						}
					}
				}
				
				// Scales frame drawing from the on-screen merge view height to the output height.
				float lineScale = targetBMHeight / PhotoMergeActivity.MergeViewHeight;
				
				PhotoTemplateManager.PhotoTemplateItem item = PhotoTemplateManager.inst().SelectedItem;
				
				PhotoFrameView.drawMergeView(canvas, (int)targetBMWidth, (int)targetBMHeight, lineScale, item, true);

				// A failed write returns false here and still ends the loop; only errors thrown
				// while allocating or drawing lead to a retry.
				ret = saveToFile(bmToSave, saveTempFile);

				bmToSave.recycle();
				
				break;
			} catch(OutOfMemoryError e) {
				if (bmToSave != null) {
					bmToSave.recycle();
				}
				
				retryCnt--;
				scaleFactor -= 0.1f;
			} catch(NullPointerException e) {
				if (bmToSave != null) {
					bmToSave.recycle();
				}
				
				retryCnt--;
				scaleFactor -= 0.1f;
			}
		} while (retryCnt>0);
		
		// Toasts only for gallery saves; on the send path, sendToOtherAppIntent reports failure
		// itself.
		if (!saveTempFile) {
			if (ret) {
				Utils.Toast(R.string.save_photo);
			} else {
				Utils.Toast(R.string.cannot_save_photo);
			}
		}
		
		if (mAfterSaveHandler != null) {
			mAfterSaveHandler.sendEmptyMessage(0);
		}
		
		return ret;
	}
	
	/**
	 * Writes bm as a quality-90 JPEG under the per-title directory and returns false on any
	 * exception; on success it records the path in mFilePath.
	 */
	private Boolean saveToFile(Bitmap bm, Boolean saveTempFile) {
		Boolean ret = true;
		String fname;
		
		if (saveTempFile) {
			fname = picToSend;
		} else {
			fname = getUniquePhotoName();
		}
		
		String filePath = FileHelper.inst().convertToExternalFilePath(getRootDirPath(), fname);
		
		try {
			File f = new File(filePath);
			// Any existing file at the path is deleted first; for the temp name, this replaces the
			// previous send.
			if (f.exists()) {
				f.delete();
			}
			
	        FileOutputStream fos = new FileOutputStream(filePath);
	        try {
	        	// compress reports a failed write, such as a full disk, by returning false.
	        	if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, fos))
	        		throw new IOException("compress failed");
	        	fos.flush();
	        } finally {
	        	fos.close();
	        }
	        
	        // Set before connect, so onMediaScannerConnected scans this file.
	        mFilePath = filePath;
	        
	        // Gallery saves are scanned here; temp saves are scanned by the send flow's own
	        // scanner instead.
	        if (!saveTempFile && mMediaScanner != null) {
	        	mMediaScanner.connect();
	        }
		} catch(Exception e) {
			ret = false;
		}
		
		return ret;
	}

	@SuppressWarnings("unused")
	private void savePhotoUsingLayout(RelativeLayout rlMain) {
		rlMain.setDrawingCacheEnabled(true);
		rlMain.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = rlMain.getDrawingCache();
		
		saveToFile(bm, false);
	}
	
	/**
	 * Returns true when every slot has an image, and also when there are no slots.
	 */
	private boolean checkAllPhotoLoaded() {
		for(PhotoImageLayout pil : PhotoImageLayout.ArrImages) {
			if (pil.isImageLoaded() == false) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Index 0 saves to the gallery and index 1 starts the app picker; cancel does nothing.
	 */
	public void savePhotoInternal() {
		AlertDialog.Builder b=new AlertDialog.Builder(mActivity);
	
		b.setTitle(R.string.send_title);
		
		String[] items = new String[] { 
				mContext.getString(R.string.send_to_gallery), 
				mContext.getString(R.string.send_to_otherapps)
			};
		
		b.setItems(items, new DialogInterface.OnClickListener() {
	
			public void onClick( DialogInterface dialog, int which ) {
				if (which == 0) {
					savePhoto(false);
				} else if (which == 1) {
					sendToOtherApp();
				}
			}
	
		});
	
		b.setNegativeButton(R.string.cancel, null);
		
	
		b.show();
	}

	/**
	 * When some slots are still empty, asks for confirmation; yes leads to the same choice dialog
	 * as when all are loaded.
	 */
	public void savePhoto() {
		if (!checkAllPhotoLoaded()) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
			
			dlg.setTitle(R.string.msg_title);
			dlg.setMessage(R.string.save_photo_uncomplete);
			dlg.setNegativeButton(R.string.no, null);
			dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					savePhotoInternal();
				}
			});
			dlg.show();
		} else {
			savePhotoInternal();
		}
	}
	
	/**
	 * Exceptions from building the picker are caught here, so such a failure shows nothing.
	 */
	void sendToOtherApp() {
		try {
			startActivityForResultUsingSelection(mActivity, SEND_TO_OTHER_APP, null);
		} catch(Exception e) {
			
		}
	}

	/**
	 * Writes the temp file first; only on success does it store the target and start a fresh
	 * scanner whose callback launches the app.
	 */
	private void sendToOtherAppIntent(String packageName, String clsName, int requestCode) {
		Boolean saved = savePhoto(true);
		
		if (saved) {
		    mSendPackageName = packageName;
		    mSendClsName = clsName;
		    mSendRequestCode = requestCode;
		    
		    mediaScanner = new MediaScannerConnection(mContext, mediaScannerClient);
		    mediaScanner.connect();
		} else {
		    Utils.Toast(R.string.cant_send_to_otherapps);
		}
	}

	/**
	 * On connect it scans the temp file; on scan completion it disconnects and starts an explicit
	 * ACTION_SEND to the stored package and class, carrying the content uri the scan produced.
	 */
	MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient =
			new MediaScannerConnection.MediaScannerConnectionClient() {

	    @Override
	    public void onScanCompleted(String path, Uri uri) {
	        mediaScanner.disconnect();

	        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        intent.setType("image/jpeg");
	        intent.putExtra(Intent.EXTRA_STREAM, uri);
	        intent.setClassName(mSendPackageName, mSendClsName);

	        mActivity.startActivityForResult(intent, mSendRequestCode);
	    }

	    @Override
	    public void onMediaScannerConnected() {
	        // Rebuilds the temp path from the same parts saveToFile used, rather than reading
	        // mFilePath.
	        String filePath = FileHelper.inst().convertToExternalFilePath(getRootDirPath(), picToSend);
	        mediaScanner.scanFile(filePath, null);
	    }
	};
	
	/**
	 * Gallery-flow callbacks: scans mFilePath on connect and disconnects when the scan completes.
	 */
	MediaScannerConnection.MediaScannerConnectionClient mMediaScannerClient =
			new MediaScannerConnection.MediaScannerConnectionClient() {

	    @Override
	    public void onScanCompleted(String path, Uri uri) {
	        mMediaScanner.disconnect();
	    }

	    @Override
	    public void onMediaScannerConnected() {
	        mMediaScanner.scanFile(mFilePath, null);
	    }
	};
	
	/**
	 * Lists activities that accept ACTION_SEND of image/jpeg and drops this app's own package plus
	 * any package containing an ignore substring. With one target left it sends directly, with
	 * several it shows a picker, and with none it does nothing.
	 */
	public void startActivityForResultUsingSelection(Activity act,
									int requestCode, String[] ignoreContainingPackageNames) {
		PackageManager pm = act.getPackageManager();

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		intent.setType("image/jpeg");
		
		List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
		
		// Sorts in ascending KnownPkgInfos priority, so lower values come first in the picker.
		Collections.sort(resInfos, new Comparator<ResolveInfo>() {

			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				int priorityLhs = KnownPkgInfos.getPriority(lhs.activityInfo.packageName);
				int priorityRhs = KnownPkgInfos.getPriority(rhs.activityInfo.packageName);
				
				return (priorityLhs > priorityRhs) ? 1 : (
						(priorityLhs < priorityRhs) ? -1 : 0);
			}
			
		});
		
		// Holds one picker row; toString supplies the text the ArrayAdapter shows.
		class ListItem {
			public final String name;
			public final Drawable icon;
			public final String packageName;
			public final String packageClassName;
			
			public ListItem(String name, Drawable icon, String packageName, String packageClassName ) {
				this.name = name;
				this.icon = icon;
				this.packageName = packageName;
				this.packageClassName = packageClassName;
			}
			
			@Override
			public String toString() {
				return name;
			}
		}
		
		final ArrayList<ListItem> items = new ArrayList<ListItem>();		

		for(ResolveInfo resInfo : resInfos) {
			String pkgName = resInfo.activityInfo.packageName;
			
			boolean ignore = false;
			
			// Entries with a null package name are skipped entirely.
			if (pkgName != null) {
				if (pkgName.contains("enaphotomerge")) {
					ignore = true;
				} else if (ignoreContainingPackageNames != null) {
					for(String ignoreString : ignoreContainingPackageNames) {
						if (pkgName.contains(ignoreString)) {
							ignore = true;
							break;
						}
					}
				}
				
				if (!ignore) {
					String packageClassName = resInfo.activityInfo.name;
					CharSequence label = resInfo.loadLabel(pm);
					Drawable icon = resInfo.loadIcon(pm);
					items.add(new ListItem(label.toString(), icon, pkgName, packageClassName));
				}
			}
		}
		
		if (items.size() == 1) {
			sendToOtherAppIntent(items.get(0).packageName, items.get(0).packageClassName, requestCode);
		} else if (items.size() > 1) {
			ListAdapter adapter = new ArrayAdapter<ListItem>(act, android.R.layout.select_dialog_item, android.R.id.text1, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent );
					
					TextView tv = (TextView)v.findViewById(android.R.id.text1);
					
					DisplayMetrics dm = Utils.getDisplayMetrics();
					
					// The 32 dp icon is rounded to pixels: at density 2.0, 32*2+0.5 = 64.5
					// truncates to 64.
					int iconSize = (int) (32 * dm.density + 0.5f);
					items.get(position).icon.setBounds(0, 0, iconSize, iconSize);
					
					tv.setCompoundDrawables(items.get(position).icon, null, null, null);
					
					// 5 dp gap between icon and label, which is 10 px at density 2.0.
					int iconPadding = (int) (5 * dm.density + 0.5f);
					tv.setCompoundDrawablePadding(iconPadding);
					
					return v;
				}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			
			builder.setTitle(R.string.title_choose_app);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					// The chosen row's package and class go through the same save-and-scan path as
					// the single-target case.
					sendToOtherAppIntent(items.get(which).packageName, items.get(which).packageClassName, requestCode);
		
					dialog.dismiss();
				}
			}
		);
		
		AlertDialog mDialog = builder.create();
		mDialog.show();
		}
	}
}
