/*
 * A lazily created singleton that reads and writes typed values in one private SharedPreferences
 * file. It also pulls named sections out of a JSON document stored as a string under the
 * patcher_option key. Until setApplication is called, every getter returns the caller's default
 * (null for JSON sections) and every setter does nothing. Key names and their defaults live in
 * static fields, and getColor turns a stored palette index into a colour. Each JSON getter parses
 * the whole stored string again on every call.
 */
package kr.co.sysavan.enaphotomerge;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import kr.co.sysavan.ssutils.SSUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionManager {
	/**
	 * Preference key names passed to the getPref and setPref methods.
	 */
	public static String LayoutRound = "LayoutRound";
	public static String LayoutBorderWidth = "LayoutBorderWidth";
	public static String LayoutColor = "LayoutColor";
	public static String LayoutRatioX = "LayoutRatioX";
	public static String LayoutRatioY = "LayoutRatioY";
	public static String OptionImageQuality = "ImageQuality";
	public static String OptionUseInAppGallery = "UseInAppGallery";
	public static String PatcherOption = "patcher_option";

	public static final int LayoutRatioXDefault = 1;
	public static final int LayoutRatioYDefault = 1;
	public static final int LayoutRoundDefault = 0;
	public static final int LayoutBorderWidthDefault = 10;
	public static final int LayoutColorDefault = 0;
	public static final boolean OptionUseInAppGalleryDefault = true;
	public static final int OptionImageQualityDefault = 80;

	public static Boolean LayoutSelected = false;

	/**
	 * Colour palette indexed by the stored LayoutColor value; entry 0 is both the default and the
	 * fallback.
	 */
	public static final int[] LayoutColorTable = {
		-1,
		-16777216,
		-7829368,
		-65373,
		-14288673,
		-16735233,
		-5832449,
		-6488320,
		-51712,
		-2004,
		-15880704,
		-8958431,
		-3998209,
		-13350780,
		-16731727,
		-28563,
		-2835713,
		-7086165,
		-20501,
		-528435,
	};

	public int getColor() {
		int r = getPrefInt(LayoutColor, LayoutColorDefault);
		// An index past the end falls back to entry 0; for example, a stored 25 with 20 entries
		// gives LayoutColorTable[0].
		if(r < LayoutColorTable.length) {
			return LayoutColorTable[r];
		}else{
			return LayoutColorTable[0];
		}
	}

	public JSONObject getKatalkUnlockInfo() {
		JSONObject joUnlockInfo = null;
		String s = getPrefString(PatcherOption, "");
		// A missing preference, or no Application yet, yields "" and returns null without any
		// parsing.
		if(s.length() > 0) {
			try {
				JSONObject jo = new JSONObject(s);
				// getJSONObject throws if the key is absent or is not an object; the catch turns
				// that, or a parse error, into null.
				joUnlockInfo = jo.getJSONObject("katalk_unlock_info");
			} catch (JSONException e) {
				joUnlockInfo = null;
			}
		}
		return joUnlockInfo;
	}

	public JSONArray getFAQ() {
		JSONArray faq = null;
		String s = getPrefString(PatcherOption, "");
		if(s.length() > 0) {
			try {
				JSONObject jo = new JSONObject(s);
                                JSONObject joFaq = jo.getJSONObject("faq");
                                // The language is lower-cased, and only "ko" and "ja" get their
                                // own array; any other language, for example "fr", reads "en". If
                                // the chosen array is missing, the result is null.
                                Locale l = SSUtils.getApp().getResources().getConfiguration().locale;
                                String langCode = l.getLanguage().toLowerCase();
                                if(langCode.equalsIgnoreCase("ko") || langCode.equalsIgnoreCase("ja")) {
                                    faq = joFaq.getJSONArray(langCode);
                                }else{
                                    faq = joFaq.getJSONArray("en");
                                }
			} catch (JSONException e) {
				faq = null;
			}
		}
		return faq;
	}
	/**
	 * Same pattern as getKatalkUnlockInfo: the "push" object, or null if the stored string is
	 * empty, unparsable or lacks that key.
	 */
	public JSONObject getAppPush() {
		JSONObject joPush = null;
		String s = getPrefString(PatcherOption, "");
		if(s.length() > 0) {
			try {
				JSONObject jo = new JSONObject(s);
				joPush = jo.getJSONObject("push");
			} catch (JSONException e) {
				joPush = null;
			}
		}
		return joPush;
	}
	/**
	 * Returns the "pref" object, or null under the same conditions.
	 */
	public JSONObject getAppPref() {
		JSONObject joPref = null;
		String s = getPrefString(PatcherOption, "");
		if(s.length() > 0) {
			try {
				JSONObject jo = new JSONObject(s);
				joPref = jo.getJSONObject("pref");
			} catch (JSONException e) {
				joPref = null;
			}
		}
		return joPref;
	}
	/**
	 * Returns the "layout" object, or null under the same conditions.
	 */
	public JSONObject getLayout() {
		JSONObject joLayout = null;
		String s = getPrefString(PatcherOption, "");
		if(s.length() > 0) {
			try {
				JSONObject jo = new JSONObject(s);
				joLayout = jo.getJSONObject("layout");
			} catch (JSONException e) {
				joLayout = null;
			}
		}
		return joLayout;
	}
	private static OptionManager mInst = null;
	private Application mApp = null;

	/**
	 * Creates the instance on first use. It starts with no Application, so setApplication must be
	 * called before preferences are actually read or written.
	 */
	public static OptionManager inst() {
		if (mInst == null)
			mInst = new OptionManager();
		return (mInst);
	}

	public void setApplication(Application ap) {
		mApp = ap;
	}

	public String getPrefString(String key, String defVal) {
		if (mApp != null) {
			// All getters and setters use this same file name in MODE_PRIVATE, so the keys share
			// one namespace.
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			if (pref != null)
				defVal = pref.getString(key, defVal);
		}
		return defVal;
	}

	public void setPrefString(String key, String val) {
		if (mApp != null) {
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor edit = pref.edit();
				if (edit != null) {
					edit.putString(key, val);
					// commit writes synchronously before returning; its success flag is ignored.
					edit.commit();
				}
			}
		}
	}

	public Boolean getPrefBoolean(String key, Boolean defVal) {
		if (mApp != null) {
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			// The boxed defVal is unboxed for getBoolean, so a null default throws
			// NullPointerException once an Application is set.
			if (pref != null)
				defVal = pref.getBoolean(key, defVal);
		}
		return defVal;
	}

	public void setPrefBoolean(String key, Boolean val) {
		if (mApp != null) {
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor edit = pref.edit();
				if (edit != null) {
					edit.putBoolean(key, val);
					edit.commit();
				}
			}
		}
	}


	public int getPrefInt(String key, int defVal) {
		if (mApp != null) {
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			// SharedPreferences throws ClassCastException if the key holds a value of another
			// type.
			if (pref != null)
				defVal = pref.getInt(key, defVal);
		}
		return defVal;
	}

	public void setPrefInt(String key, int val) {
		if (mApp != null) {
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor edit = pref.edit();
				if (edit != null) {
					edit.putInt(key, val);
					edit.commit();
				}
			}
		}
	}

	/**
	 * Unboxing a null Float default throws NullPointerException on every path.
	 */
	public float getPrefFloat(String key, Float defVal) {
		float r;
		if (mApp == null) {
			r = defVal;
		} else {
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			if (pref == null)
				r = defVal;
			else
				r = pref.getFloat(key, defVal);
		}
		return r;
	}

	public void setPrefFloat(String key, Float val) {
		if (mApp != null) {
			SharedPreferences pref = mApp.getSharedPreferences("enaphotomerge_pref", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor edit = pref.edit();
				if (edit != null) {
					edit.putFloat(key, val);
					edit.commit();
				}
			}
		}
	}
}
