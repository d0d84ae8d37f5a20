/*
 * Process-wide mutable settings the app assigns before requesting ads. AdMixerImpl reads the
 * AdMixer id, the test mode and the per-network app codes it forwards, and AdlibImpl reads the
 * Adlib key and which loader to use.
 */
package com.valdalin.haad;

public class HaadConfig {

	// ------------------------------------------------------------------------
	// Custom by Developer
	// ------------------------------------------------------------------------

	public static boolean HAAD_TEST_MODE = false;
	public static boolean ADMOB_TEST_MODE = false;
	public static String CAULY_APPCODE = null;

	public static String ADAM_CLIENT_ID_INTERSTITUAL = null;
	public static String ADAM_CLIENT_ID_BANNER = null;

	/**
	 * This, TAD_ID_CPC, CAULY_APPCODE and ADPOST_CHANNEL_ID are forwarded to AdMixer as default
	 * app codes, each only if non-empty and only on the process's first ad request.
	 */
	public static String ADMOB_UNIT_ID_CPC = "";
	public static String ADMOB_UNIT_ID_CPM = "";
	public static String ADMOB_TEST_DEVICE = "";
	public static boolean ADMOB_USE_PROGRESSDLG = true;

	public static String CAULY_AGE = "all";
	public static String CAULY_GENDER = "all";
	public static String CAULY_EFFECT = "default";
	public static String CAULY_GPS = "off";
	public static String CAULY_ALLOWCALL = "off";
	public static int CAULY_RELOAD_INTERVAL = 30;
	public static boolean CAULY_DYNAMIC_RELOAD_INTERVAL = true;
	public static int ADAM_RELOAD_INTERVAL = 30;
	
	public static String ADPOST_CHANNEL_ID = "";

	// Admixer
	public static String ADMIXER_ID = "";
	public static String TAD_ID_CPC = "";
	public static String TAD_ID_CPM = "";

	// Adlib
	public static String ADLIB_ID = "";
	/**
	 * When true, AdlibImpl calls loadInterstitialAd; otherwise it calls loadFullInterstitialAd.
	 */
	public static boolean ADLIB_USE_DLG_CPM = false;
	
}
