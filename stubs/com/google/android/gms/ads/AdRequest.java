package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AdMob's AdRequest (see standin.StandInAds). */
public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	/** The error code the stand-in gives for a request without a unit id. */
	static final int ERROR_CODE_INVALID_REQUEST = 1;

	final List<String> testDevices;

	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static final class Builder {
		private final List<String> mTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(mTestDevices);
		}
	}
}
