package com.admixer;

/** Stand-in for AdMixer's AdInfo (ad services are not rebuilt; see standin.StandInAds). */
public class AdInfo {
	final String axKey;

	public AdInfo(String axKey) {
		this.axKey = axKey;
	}

	public void setTestMode(boolean testMode) {
	}

	public void setThreadPriority(int priority) {
	}
}
