/*
 * Sets shared Constants at startup for this full build: marks it full, sets the app and CMS ids,
 * and builds a view intent for the market details page. Rating reuses that intent factory, then
 * push is registered.
 */
package kr.co.sysavan.enaphotomerge_googlemarket;

import android.content.Intent;
import android.net.Uri;

import kr.co.sysavan.enaphotomerge.Constants;

public class MainApplication extends kr.co.sysavan.enaphotomerge.MainApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 현재 버전의 식별자 설정.
		
		// Full 버전인 경우는 항상 true.
		Constants.fullVer = true;
		
		Constants.AppId = getPackageName();
		Constants.AppCmsId = "sysavan.co.kr_enaphotomerge_android_googlemarket";
		
	    Constants.PackageUpdateIntentForThis = new Constants.IGetIntent() {
			@Override
			public Intent getIntent() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				try {
					// getIntent reads Constants.AppId on each call, so it uses the id set above.
					i.setData(Uri.parse("market://details?id=" +Constants.AppId));
				} catch (Exception e) {
				}
				return i;
			}
		};
		Constants.PackageGiveRatingIntentForThis = Constants.PackageUpdateIntentForThis;
		
		// 푸시 등록.
		registerPush();
	}
	
	
}
