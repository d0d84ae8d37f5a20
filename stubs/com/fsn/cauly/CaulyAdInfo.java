package com.fsn.cauly;

/** Stand-in for Cauly's CaulyAdInfo (ad services are not rebuilt; see standin.StandInAds). */
public class CaulyAdInfo {
	final String appCode;

	CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}
}
