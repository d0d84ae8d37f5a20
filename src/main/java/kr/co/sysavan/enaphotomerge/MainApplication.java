/*
 * Sets up app-wide state when the process starts. It marks the build as not the full version,
 * initialises the link helper with the application context, turns off both ad test modes and loads
 * ad options from a raw resource into Constants. registerPush configures push notifications
 * separately, and only when something calls it.
 */
package kr.co.sysavan.enaphotomerge;

import android.app.Application;

import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;

import kr.co.sysavan.sspush.SSPush;

public class MainApplication extends Application {
		@Override
        public void onCreate() {
                super.onCreate();
                Constants.fullVer = false;
		// KakaoLink 인스턴스 초기화
		KakaoLink.getLink(getApplicationContext());
		try {
			HaadConfig.ADMOB_TEST_MODE = false;
			HaadConfig.HAAD_TEST_MODE = false;
			Constants.HaadOption = HaadCtrl.getOptionFromRawResource(this, R.raw.option_haad);
		} catch (Exception e) {
			// Any failure while reading the options aborts startup with this exception, and the
			// underlying exception is not attached.
			throw new IllegalStateException("Oh no! Illegal Option");
		}

	}

	public void registerPush() {
		SSPush.setIntentClass(this, IntroActivity.class.getName());
		SSPush.setAppName(this, getString(R.string.app_name));
		SSPush.setIconResVal(this, R.drawable.ic_launcher);
		SSPush.initPush(this, "YOUR_GCM_SENDER_ID", Constants.AppCmsId);
		SSPush.setBadgeEnabled(this, true);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
