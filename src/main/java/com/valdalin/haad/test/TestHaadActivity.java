/*
 * Manual test screen that turns on test mode, sets up the ad controller inherited from
 * HaadActivityBase with two frames and options read from a raw resource, and shows a CPC banner at
 * once. Buttons trigger a CPM preload, an unconditional CPM show and a show-if-preloaded, so each
 * path can be tried by hand. Another button opens a further instance of this activity. The
 * lifecycle overrides only log, so the order of events can be followed in the log.
 */
package com.valdalin.haad.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadActivityBase;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.R;

import org.json.JSONObject;

public class TestHaadActivity extends HaadActivityBase {
	static final String TAG = "HaadAct";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haad_test_activity);
		
		RelativeLayout frame_cpc = (RelativeLayout) findViewById(R.id.haad_test_frame_cpc);
		RelativeLayout frame_cpm = (RelativeLayout) findViewById(R.id.haad_test_frame_cpm);
		
		JSONObject opt = HaadCtrl.getOptionFromRawResource(this, R.raw.exam_option_haad) ;
		Log.i(TAG, "option = " + opt.toString());
		
		try{
			// These are static fields on HaadConfig, so once set they stay on for every later
			// instance in the process.
			HaadConfig.ADMOB_TEST_MODE = true;
			HaadConfig.HAAD_TEST_MODE = true;
			// The listener ignores the closing of interstitials.
			initHaad(frame_cpc, frame_cpm, true, opt, new HaadCtrl.IHaadCtrlListener() {
				@Override
				public void onClosedInterstitialAd() {
				}
			});
			getHaadCtrl().showCPC();
		}catch(Exception e){
			Log.e(TAG, "", e);
		}
		
		findViewById(R.id.haad_test_btn_preload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHaadCtrl().preloadCPM();
			}
		});
		
		findViewById(R.id.haad_test_btn_showcpm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHaadCtrl().showCPM();
			}
		});
		
		findViewById(R.id.haad_test_btn_showcpm_if_ready).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHaadCtrl().showCPMIfPreloaded();
			}
		});
		
		
		findViewById(R.id.haad_test_btn_run_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stacks a new copy of this screen on top of this one, which pauses this one, so
				// ad behaviour can be checked across activity transitions.
				Intent i = new Intent(TestHaadActivity.this, TestHaadActivity.class);
				startActivity(i);
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause() isFinishing:"  +isFinishing());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i(TAG, "finalize()");
	}
}
