package com.nbpcorp.mobilead.sdk;

/** Stand-in for Adpost's listener (ad services are not rebuilt). */
public interface MobileAdListener {
	void onReceive(int errorCode);
}
