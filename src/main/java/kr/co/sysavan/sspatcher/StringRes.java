/*
 * Picks a UI text set from the language of the device locale and returns one of three shared
 * instances, and callers then read the accessor methods. Any accessor that a language subclass
 * does not override falls back to the English text here.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 내부에서 사용할 텍스트 리소스 클래스
 * 
 * 기본값은 영문이고, 언어별로 클래스를 파서 따로 구분한다.
 */
public class StringRes {
	/**
	 * Built once at class load. It is returned to every caller whose language is neither Japanese
	 * nor Korean.
	 */
	static StringRes _default = new StringRes();
	
	static StringRes _ja = new StringRes_ja();
	static StringRes _ko = new StringRes_ko();
	
	public static StringRes getStrings(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		// Only the language code is compared, and the match ignores case, so a locale such as
		// ja_JP or KO selects its matching set. Any other value keeps the English default.
		String lang = conf.locale.getLanguage();
		
		StringRes ret = _default;
		if ("ja".equalsIgnoreCase(lang)) {
			ret = _ja;
		} else if ("ko".equalsIgnoreCase(lang)) {
			ret = _ko;
		}
		
		return ret;
	}
	
	/**
	 * Protected, so outside callers go through getStrings rather than creating new sets.
	 */
	protected StringRes() {
	}
	
	public String network_airplane() {
		return "Update cannot process on [Airplane Mode].";
	}
	public String network_not_available() {
		return "Update cannot process without network connections.";
	}
	public String network_timeout() {
		return "Update cannot process while the network connection is unstable.";
	}
	public String network_file_not_downloaded() {
		return "Cannot download the file.";
	}
	public String network_file_invalid() {
		return "Update files are not found.";
	}
	public String check_update() {
		return "Checking the update list.";
	}
	public String patcher_updating_now() {
		return "Loading...";
	}
	public String fatal_failed_to_connect_to_server() {
		return "Connection to server failed. Downloading file list at least once after initial installing is required. Please check internet connection before running this app again.";
	}
	public String fatal_dlg_title() {
		return "Notice";
	}
	public String notice_dlg_title() {
		return "Notice";
	}
	public String dlg_confirm() {
		return "Ok";
	}
	public String dlg_update() {
		return "Update";
	}
	public String dlg_cancel() {
		return "Cancel";
	}
	public String patcher_event() {
		return "Event";
	}
	public String patcher_event_none() {
		return "There is no event.";
	}
}
