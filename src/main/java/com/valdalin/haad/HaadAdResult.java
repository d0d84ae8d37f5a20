/*
 * Outcome codes that ad implementations pass to HaadCtrl for banner and interstitial requests.
 */
package com.valdalin.haad;

public enum HaadAdResult {
	SUCCESS,
	SUCCESS_PRE_INTERSTITIAL,
	PRELOADED_INTERSTITIAL,
	PRELOAD_INTERSTITIAL_FAILED,
	NO_AD,
	UNKNOWN_ERROR,
	SERVER_ERROR,
	DEVELOP_ERROR,
	TIMEOUT_INTERSTITIAL
}
