package kr.co.sysavan.enaphotomerge;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Values the MainApplication of each build sets at start.
 */
public class Constants {
	/** True in the full (paid) version: no ads, no locked layouts. */
	public static boolean fullVer = false;
	public static String AppId = "kr.co.sysavan.enaphotomerge";
	public static String AppCmsId = "sysavan.co.kr_enaphotomerge_android";
	/** The ad options read from res/raw/option_haad. */
	public static JSONObject HaadOption = null;

	public interface IGetIntent {
		Intent getIntent();
	}

	public static IGetIntent PackageUpdateIntentForThis = null;
	public static IGetIntent PackageGiveRatingIntentForThis = null;
	/** Opens the full version's store page; unset, buying does nothing. */
	public static IGetIntent GotoFullVerIntentForThis = null;
}
