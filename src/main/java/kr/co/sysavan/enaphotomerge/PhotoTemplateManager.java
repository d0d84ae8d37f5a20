/*
 * Holds the photo frame templates as rows of items, where each item is a list of rectangles, along
 * with the currently selected row and item. init rebuilds ArrRows from the layout JSON stored by
 * OptionManager, or from the bundled photoframes raw resource when none is stored; that fallback
 * needs setApplication called first. inst() creates the single shared instance lazily, so
 * SelectedItem, read by PhotoSave, is whatever updateSelectedTemplate last set.
 */
package kr.co.sysavan.enaphotomerge;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.RectF;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTemplateManager {
	private static PhotoTemplateManager mInst = null;
	
	public static PhotoTemplateManager inst() {
		if (mInst == null) {
			mInst = new PhotoTemplateManager();
		}
		
		return mInst;
	}
	
	private Application mApp = null;
	
	public void setApplication(Application app) {
		mApp = app;
	}
	
	/**
	 * One template: its id, two lock flags and the rectangles read from its "rects" array.
	 */
	public class PhotoTemplateItem {
		public String id = "";
		public boolean lock = false;
		public boolean katalkLock = false;
		public ArrayList<RectF> arrRects = new ArrayList<RectF>();
	}
	
	public class PhotoTemplateItemRow {
		public String name;
		public ArrayList<PhotoTemplateItem> arrItems = new ArrayList<PhotoTemplateItem>();
	}
	
	public ArrayList<PhotoTemplateItemRow> ArrRows = new ArrayList<PhotoTemplateItemRow>();
	
	public PhotoTemplateItemRow SelectedRow;
	public PhotoTemplateItem SelectedItem;
	
	/**
	 * Compares by reference, so a distinct object with equal contents does not match.
	 */
	public boolean isSelectedTemplate(PhotoTemplateItemRow row, PhotoTemplateItem item) {
		return (SelectedRow == row && SelectedItem == item);
	}
	
	/**
	 * Stores the pair and returns true only when it differs from the current selection.
	 */
	public boolean updateSelectedTemplate(PhotoTemplateItemRow row, PhotoTemplateItem item) {
		boolean changed = false;
		
		if (!(SelectedRow == row && SelectedItem == item)) {
			SelectedRow = row;
			SelectedItem = item;
			
			changed = true;
		}
		
		return changed;
	}
	
	/**
	 * Expects a "frames" array of objects with "title" and a "frame" array; each frame entry has
	 * "id", "lock", an optional "katalklock" and "rects", an array of four-number arrays.
	 */
	public void init() {
		// Cleared first, so a failed load leaves the list empty rather than stale.
		ArrRows.clear();
		
		JSONObject joRoot = OptionManager.inst().getLayout();
		if (joRoot == null) {
			String jsonData = null;
			InputStream is = null;
			
			try {
				Resources res = mApp.getResources();
				is = res.openRawResource(R.raw.photoframes);
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				
				jsonData = new String(buffer);
			} catch(Exception e) {
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) { }
			}
			
			// If the resource could not be read or parsed, joRoot stays null and ArrRows stays
			// empty.
			if (jsonData != null) {
				try {
					joRoot = new JSONObject(jsonData);
				} catch (JSONException e) {
				}
			}
		}
		
		if (joRoot != null) {
			try {
				JSONArray jaFrames = joRoot.getJSONArray("frames");
				for (int i=0; i<jaFrames.length(); i++) {
					JSONObject joFrame = jaFrames.getJSONObject(i);
					
					PhotoTemplateItemRow r = new PhotoTemplateItemRow();
					
					r.name = joFrame.optString("title", "");
					
					JSONArray jaFrame = joFrame.getJSONArray("frame");
					for (int j=0; j<jaFrame.length(); j++) {
						PhotoTemplateItem pti = new PhotoTemplateItem();

						JSONObject joInfo = jaFrame.getJSONObject(j);
						String id = joInfo.optString("id");
						boolean lock = joInfo.optBoolean("lock");
						boolean katalkLock = joInfo.optBoolean("katalklock", false);
						
						JSONArray jaRects = joInfo.getJSONArray("rects");
						
						for(int k=0; k<jaRects.length(); k++) {
							JSONArray jaRect = jaRects.getJSONArray(k);
							
							// Rect arrays of any other length are skipped; values are read as
							// ints, so [0,0,50,100] gives a rect from (0,0) to (50,100).
							if (jaRect.length() == 4) {
								RectF rtF = new RectF(jaRect.getInt(0), jaRect.getInt(1), jaRect.getInt(2), jaRect.getInt(3));
								pti.arrRects.add(rtF);
							}
						}
						
						pti.id = id;
						pti.lock = Constants.fullVer ? false : lock;	// Unlock everything on paid version!
						pti.katalkLock = Constants.fullVer ? false : katalkLock;
						
						// The checker's return value replaces the item, so it may change or
						// substitute it.
						pti = KatalkChecker.checkRecommendedItem(pti);
						r.arrItems.add(pti);
					}
					
					ArrRows.add(r);
				}
			} catch (JSONException e) {
				// A JSON error ends parsing; rows already added stay, and the row being built is
				// dropped.
				e.printStackTrace();
			}
		}
	}
}
