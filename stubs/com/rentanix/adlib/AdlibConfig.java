package com.rentanix.adlib;

/** Stand-in for Adlib's AdlibConfig (ad services are not rebuilt): the key and the loaded view. */
public class AdlibConfig {
	private static final AdlibConfig sInst = new AdlibConfig();
	String adlibKey = null;
	public AdlibPreInterstitialView preInterstitialView = null;

	public static AdlibConfig getInstance() {
		return sInst;
	}

	public void setAdlibKey(String key) {
		adlibKey = key;
	}
}
