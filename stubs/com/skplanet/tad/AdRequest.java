package com.skplanet.tad;

/** Stand-in for T ad's AdRequest (ad services are not rebuilt; see standin.StandInAds). */
public class AdRequest {
	public enum ErrorCode {
		NO_AD, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}
