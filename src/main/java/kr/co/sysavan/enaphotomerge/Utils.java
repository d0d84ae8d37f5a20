/*
 * Static helpers shared across the app for assets, toasts, logging, display size and image
 * loading. They read an application and activity stored through the setters, so setApplication
 * must run before any helper that uses the application context. Display metrics are cached only
 * after a valid lookup, so a failed lookup is retried on the next call.
 */
package kr.co.sysavan.enaphotomerge;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;

import kr.co.sysavan.valdalin.SSImageDrawable;
import kr.co.sysavan.valdalin.SSImageManager;
import kr.co.sysavan.sspatcher.SSWebLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	private static Application mApp = null;
	private static Typeface mTypeFace = null;
	private static Activity mAct = null; 
	private static DisplayMetrics mDM = null;
	
	public static void setActivity(Activity act) { mAct = act; }
	public static Activity getActivity() { return mAct; }
	public static void setApplication(Application app) { mApp = app; }
	public static Application getApp() { return mApp; }
	
	/**
	 * Each edge is scaled and rounded to a whole number, e.g. left 10.4 with scaleX 2 becomes 20.8
	 * and then 21.
	 */
	public static RectF scaleRects(RectF r, float scaleX, float scaleY)
	{
		RectF newR = new RectF(r);
		newR.left = Math.round(newR.left * scaleX);
		newR.right = Math.round(newR.right * scaleX);
		newR.top = Math.round(newR.top * scaleY);
		newR.bottom = Math.round(newR.bottom * scaleY);
		
		return newR;
	}
	
	/**
	 * Sizes the buffer from the asset's file descriptor length, then reads the stream into it with
	 * a single read call.
	 */
	public static byte[] getAssetRawData(String assetPath)
	{
		byte[] buffer = null;
		try {
	        AssetFileDescriptor afd = mApp.getResources().getAssets().openFd(assetPath);
	        int size = (int)afd.getLength();
	        afd.close();
	        
	        buffer = new byte[size];
	        InputStream inp = mApp.getResources().getAssets().open(assetPath);
	        inp.read(buffer);
	        inp.close();
		} catch (Exception e) { }
		return buffer;
	}
	
	/**
	 * Sends a JSON object with "event" and "time" keys to the shared web log; a JSON error drops
	 * the entry.
	 */
	public static void sendLog(String evt) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("event", evt);
			jo.put("time", SSWebLog.getStringTime());
			SSWebLog.inst().addLog(jo.toString());
		} catch (JSONException e) {			
		}
	}
	
	public static void Toast(String s) {
		Toast.makeText(mApp, s, Toast.LENGTH_SHORT).show();
	}
	
	public static void Toast(int resId) {
		Toast.makeText(mApp, mApp.getString(resId), Toast.LENGTH_SHORT).show();
	}

	public static DisplayMetrics getDisplayMetrics() {
		if (mDM != null)
			return mDM;
		
		DisplayMetrics dm = null;
		try {
			Resources r = null;
			// Prefers application resources and falls back to the activity's default display when
			// those give no metrics.
			if (mApp != null && (r= mApp.getResources()) != null) {
				dm = r.getDisplayMetrics();
			}
			if (dm == null && mAct != null) {
				dm = new DisplayMetrics();
				mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
			}
		} catch (Exception ex) {
		}
		
		// Metrics with zero width are discarded and not cached, and callers receive null.
		if (dm != null && dm.widthPixels > 0) { 
			mDM = dm;
		}
		else
			dm = null;
		
		return dm;
	}
	
	public static Boolean isHighResolutionDevice() {
		DisplayMetrics dm = getDisplayMetrics();
		if (dm != null) {
			final int maxResolution = 1024;
			int w = dm.widthPixels, h = dm.heightPixels;
			// The longer side decides, so 720x1280 counts as high resolution because 1280 exceeds
			// 1024; missing metrics give false.
			if (Math.max(w, h) > maxResolution)
				return true;
		}
		
		return false;
	}
	
	public static float DPtoPx(float dp) {
	    // Example: density 3 and 100dp give 300px.
	    return mApp.getResources().getDisplayMetrics().density * dp;
	}
	
	public static String getUniqueString() {
		// Calls within the same millisecond return equal strings.
		return Long.toString(System.currentTimeMillis());
	}
	
	public static void setImageToImageView(View v, int ivResId, int imageResId, ImageView.ScaleType st) {
		SSImageDrawable d = SSImageDrawable.createFromResource(SSImageManager.inst(), mApp.getResources(), imageResId, false, true);
		
		ImageView iv = ((ImageView)v.findViewById(ivResId));
		iv.setImageDrawable(d);
		iv.setScaleType(st);
	}
}
