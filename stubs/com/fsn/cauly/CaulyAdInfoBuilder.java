/*
 * Builds ad info that holds only the app code; each option setter drops its value, unlike Cauly's
 * builder, which applies it to requests.
 */
package com.fsn.cauly;

/** Stand-in for Cauly's CaulyAdInfoBuilder; only the app code matters to the stand-in. */
public class CaulyAdInfoBuilder {
	private final String mAppCode;

	public CaulyAdInfoBuilder(String appCode) {
		mAppCode = appCode;
	}

	public CaulyAdInfoBuilder age(String age) {
		return this;
	}

	public CaulyAdInfoBuilder effect(String effect) {
		return this;
	}

	public CaulyAdInfoBuilder allowcall(boolean allow) {
		return this;
	}

	public CaulyAdInfoBuilder dynamicReloadInterval(boolean dynamic) {
		return this;
	}

	public CaulyAdInfoBuilder gps(String gps) {
		return this;
	}

	public CaulyAdInfoBuilder threadPriority(int priority) {
		return this;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo(mAppCode);
	}
}
