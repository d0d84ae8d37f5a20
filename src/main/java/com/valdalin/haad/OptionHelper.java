/*
 * Reads typed values from an ad option JSON object and prefers a key suffixed with the locale
 * string over the plain key. Each getter tries name_locale, then name, then the caller's fallback.
 */
package com.valdalin.haad;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionHelper {
	final String mLocale;
	
	public OptionHelper(String localeString) {
		mLocale = localeString;
	}

	public JSONArray optJSONArray(JSONObject option, String name) {
		// Returns null when neither key holds an array.
		JSONArray ret = option.optJSONArray(name + "_" + mLocale);
		if (ret == null) {
			ret = option.optJSONArray(name);
		}
		return ret;
	}

	public JSONObject optJSONObject(JSONObject option, String name) {
		JSONObject ret = option.optJSONObject(name + "_" + mLocale);
		if (ret == null) {
			ret = option.optJSONObject(name);
		}
		return ret;
	}

	public boolean optBoolean(JSONObject option, String name, boolean fallback) {
		// The plain-key lookup runs first and becomes the default for the suffixed one. For
		// example, with locale "ko" and name "interval", "interval_ko" wins if present, otherwise
		// "interval", otherwise fallback.
		return option.optBoolean(name + "_" + mLocale, option.optBoolean(name, fallback));
	}

	public long optLong(JSONObject option, String name, long fallback) {
		return option.optLong(name + "_" + mLocale, option.optLong(name, fallback));
	}
	
	public int optInt(JSONObject option, String name, int fallback) {
		return option.optInt(name + "_" + mLocale, option.optInt(name, fallback));
	}

	public String optString(JSONObject option, String name, String fallback) {
		return option.optString(name + "_" + mLocale, option.optString(name, fallback));
	}
}
