package kr.co.sysavan.enaphotomerge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The launcher screen and the push notification's target: shows the title briefly, then opens
 * the main screen.
 */
public class IntroActivity extends Activity {
	static final long INTRO_MILLIS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					startActivity(new Intent(IntroActivity.this, PhotoMergeActivity.class));
					finish();
				}
			}
		}, INTRO_MILLIS);
	}
}
