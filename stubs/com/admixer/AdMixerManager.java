package com.admixer;

import java.util.HashMap;

/** Stand-in for AdMixer's manager: keeps each adapter's default app code. */
public class AdMixerManager {
	private static final AdMixerManager sInst = new AdMixerManager();
	final HashMap<String, String> defaultAppCodes = new HashMap<String, String>();

	public static AdMixerManager getInstance() {
		return sInst;
	}

	public void setAdapterDefaultAppCode(String adapterName, String appCode) {
		defaultAppCodes.put(adapterName, appCode);
	}
}
