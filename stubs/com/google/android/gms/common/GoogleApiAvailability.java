package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' availability check: the stand-ins are always there. */
public class GoogleApiAvailability {
	private static final GoogleApiAvailability sInst = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return sInst;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
