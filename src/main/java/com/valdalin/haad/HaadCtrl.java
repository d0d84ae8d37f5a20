/*
 * Rotates ad providers through one banner slot and one full-screen (interstitial) slot of an
 * Android activity. The constructor reads a JSON option object: it copies provider IDs into static
 * HaadConfig fields and builds ordered provider name lists for each slot. Requests run as
 * Runnables posted to a main-looper Handler, and each attempt gets a provider object from
 * createIHaadAd. Provider objects report back through onResultBanner and onResultInterstitial,
 * which advance the slot's index and reschedule work, with backoff delays and a show timeout. The
 * time of the last interstitial success is kept in the "haad" SharedPreferences so the minimum
 * reshow interval holds across restarts, and destroy must be called last.
 */
package com.valdalin.haad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valdalin.haad.impl.AdMixerImpl;
import com.valdalin.haad.impl.AdlibImpl;
import com.valdalin.haad.impl.AdmobImpl;
import com.valdalin.haad.impl.AdpostImpl;
import com.valdalin.haad.impl.CaulyImpl;
import com.valdalin.haad.impl.TadImpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HaadCtrl {
	public final static String TAG = "HaadCtrl";
	
	Activity mAct = null; 
	RelativeLayout mFrm_CPC;
	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread. destroy sets it to
	 * null, which is why each post below is guarded by a null check.
	 */
	Handler mHandler = null;
	
	OptionHelper mOptHelper;
	
	/**
	 * Lower-case names accepted from option lists, filled by the static block; any other name is
	 * dropped while the orders are built.
	 */
	static final HashSet<String> ProviderNames = new HashSet<String>();
	
	HashSet<String> mEnabledProv	 	= new HashSet<String>();  
	HashMap<String, Float> mProv2CPCRate = new HashMap<String, Float>();
	
	/**
	 * Provider names tried in sequence for each slot; the matching index below points into the
	 * list and wraps back to 0 in changeProvider_CPC and changeProvider_CPM.
	 */
	ArrayList<String> mOrderCPC = new ArrayList<String>();
    ArrayList<String> mOrderCPM = new ArrayList<String>();
	
	int mCurrentCPCIdx	= 0;
    int mCurrentCPMIdx	= 0;
	
	/**
	 * The one live provider object per slot; result callbacks from any other object are ignored by
	 * an identity comparison.
	 */
	IHaadAd mCurCPCAd = null;
	IHaadAd mCurCPMAd = null;
    
    /**
     * initOption replaces this with its own fallback of 600 whenever an option object is given.
     */
    long mMinCPMreshowIntervalSecond = 5;
    /**
     * Epoch milliseconds of the last interstitial success, loaded in the constructor and written
     * by onResultInterstitial.
     */
    long mLast_interstitial_success_time = 0;
    long mLast_banner_success_time = 0;
    long mTimeoutInterstitialTimeSec = 10;
    /**
     * Set only by showCPM, so retries through _showCPM share one timeout window for the whole
     * rotation.
     */
    long mStartShowCpmTime = 0;
    
	IHaadCtrlListener mHaadCtrlListener = null;
	
	/**
	 * Pixels added to the banner height; initOption runs before initBannerLayoutSize, so an option
	 * value takes effect.
	 */
	int mCpcHeightMargin = 12;

    /**
     * Grows each time a preload failure wraps past the end of mOrderCPM, and is reset only by
     * SUCCESS; it drives the preload retry delay.
     */
    int mPreloadInterstitialRetryCnt = 0;
    /**
     * Set by a PRELOADED_INTERSTITIAL result and cleared whenever the CPM object is discarded or
     * shown successfully.
     */
    boolean mIsInterstitialPreloaded = false;

    public static final String OPTION_TAG_CPM_SHOW_TIMEOUT_SEC = "CPM_SHOW_TIMEOUT_SEC";
	
	/**
	 * Keys read from the option JSON by initOption.
	 */
	public static final String OPTION_TAG_CPM_ORDER 			= "CPM_ORDER";
	public static final String OPTION_TAG_CPC_ORDER 			= "CPC_ORDER";
	public static final String OPTION_TAG_CPC_PERCENT_ORDER_USE = "CPC_PERCENT_ORDER_USE";
	public static final String OPTION_TAG_CPC_PERCENT			= "CPC_PERCENT";
	public static final String OPTION_TAG_CPM_RESHOW_MIN_INTERVAL_SEC = "CPM_RESHOW_MIN_INTERVAL_SEC";
	public static final String OPTION_TAG_CPM_ORDER_RANDOM	 	= "CPM_ORDER_RANDOM";
    public static final String OPTION_TAG_CPC_HEIGHT_MARGIN     = "CPC_HEIGHT_MARGIN";
	
	public static final String OPTION_TAG_ADMOB_USE_PROGRESSDLG= "ADMOB_USE_PROGRESSDLG";
	/**
	 * Per-provider ID keys that initIDs copies into HaadConfig.
	 */
	public static final String OPTION_TAG_ADMOB_UNIT_ID			= "ADMOB_UNIT_ID";
	public static final String OPTION_TAG_ADMOB_UNIT_ID_CPC		= "ADMOB_UNIT_ID_CPC";
	public static final String OPTION_TAG_ADMOB_UNIT_ID_CPM		= "ADMOB_UNIT_ID_CPM";
	public static final String OPTION_TAG_CAULY_APPCODE 		= "CAULY_APPCODE";
	public static final String OPTION_TAG_ADPOST_CHANNEL_ID 	= "ADPOST_CHANNEL_ID";
	public static final String OPTION_TAG_ADMIXER_ID 			= "ADMIXER_ID";
	public static final String OPTION_TAG_ADLIB_ID 				= "ADLIB_ID";
    public static final String OPTION_TAG_ADLIB_USE_DLG_CPM     = "ADLIB_USE_DLG_CPM";

	public static final String OPTION_TAG_TAD_ID 				= "TAD_ID";
	public static final String OPTION_TAG_TAD_ID_CPC			= "TAD_ID_CPC";
	public static final String OPTION_TAG_TAD_ID_CPM			= "TAD_ID_CPM";
	
	public static final String OPTION_TAG_TAD_CPM_ID			= "TAD_CPM_ID";
	
	/**
	 * Provider names; createIHaadAd compares them case-insensitively.
	 */
	public static final String PROVIDER_ADMOB 		= "admob";
	public static final String PROVIDER_CAULY 		= "cauly";
	public static final String PROVIDER_TAD 		= "tad";
	public static final String PROVIDER_ADPOST 		= "adpost";
	public static final String PROVIDER_ADMIXER		= "admixer";
	public static final String PROVIDER_ADLIB		= "adlib";
	
    /**
     * Told that the interstitial flow is over: it was shown and closed, skipped by the reshow
     * interval, or every attempt failed.
     */
    public interface IHaadCtrlListener {
        void onClosedInterstitialAd();
    }
    
    static {
    	ProviderNames.add(PROVIDER_ADMOB);
    	ProviderNames.add(PROVIDER_CAULY);
    	ProviderNames.add(PROVIDER_TAD);
    	ProviderNames.add(PROVIDER_ADPOST);
    	ProviderNames.add(PROVIDER_ADMIXER);
    	ProviderNames.add(PROVIDER_ADLIB);
    }
    
	/**
	 * The order matters: mOptHelper must exist before initIDs and initOption read options, and
	 * initOption must set the height margin before initBannerLayoutSize uses it.
	 */
	public HaadCtrl(Activity act, RelativeLayout cpcLayout, RelativeLayout interstitialLayout, JSONObject option) {
		mHandler = new Handler(Looper.getMainLooper());
		mAct = act;
		mFrm_CPC = cpcLayout;
		
		SharedPreferences pref = mAct.getSharedPreferences("haad", Activity.MODE_PRIVATE);
		mLast_interstitial_success_time = pref.getLong("last_interstitial_success_time", 0);
		
        String locale = HaadCtrl.getCountryCode(act);
        mOptHelper = new OptionHelper(locale);
		
		initIDs(option);
		
		initOption(option);
        
		initBannerLayoutSize();
	}
    
    /**
     * Upper-cases the country of the current configuration locale; if the lookup throws, the error
     * is logged and the initial value is returned.
     */
    public static String getCountryCode(Context context) {
        String locale = "";
        try {
            locale = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return locale;
    }
    
	public HaadCtrl(Activity act, RelativeLayout cpcLayout, JSONObject option) {
		this(act, cpcLayout, null, option);
	}

	
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Writes static HaadConfig fields, so the IDs are shared across every instance. Each admob and
	 * tad CPC ID falls back to the legacy single-ID key, and each CPM ID falls back to its CPC ID.
	 * For example, with only ADMOB_UNIT_ID given and no CPC or CPM value, both slots end up with
	 * that one ID.
	 */
	public void initIDs(JSONObject option) {
		if(option != null) {
			try {
				HaadConfig.CAULY_APPCODE = mOptHelper.optString(option, OPTION_TAG_CAULY_APPCODE, HaadConfig.CAULY_APPCODE);

                // Read before the CPC lookup so it can fill an empty CPC ID below.
                String legacyId = mOptHelper.optString(option, OPTION_TAG_ADMOB_UNIT_ID, HaadConfig.ADMOB_UNIT_ID_CPC);
				HaadConfig.ADMOB_UNIT_ID_CPC = mOptHelper.optString(option, OPTION_TAG_ADMOB_UNIT_ID_CPC, HaadConfig.ADMOB_UNIT_ID_CPC);
				HaadConfig.ADMOB_UNIT_ID_CPM = mOptHelper.optString(option, OPTION_TAG_ADMOB_UNIT_ID_CPM, HaadConfig.ADMOB_UNIT_ID_CPM);
				if(HaadConfig.ADMOB_UNIT_ID_CPC == null
				|| HaadConfig.ADMOB_UNIT_ID_CPC.length() == 0) {
					HaadConfig.ADMOB_UNIT_ID_CPC = legacyId;
				}
				if(HaadConfig.ADMOB_UNIT_ID_CPM == null
				|| HaadConfig.ADMOB_UNIT_ID_CPM.length() == 0) {
					HaadConfig.ADMOB_UNIT_ID_CPM = HaadConfig.ADMOB_UNIT_ID_CPC;
				}
				
				HaadConfig.ADMOB_USE_PROGRESSDLG = mOptHelper.optBoolean(option, OPTION_TAG_ADMOB_USE_PROGRESSDLG, HaadConfig.ADMOB_USE_PROGRESSDLG);

				HaadConfig.ADPOST_CHANNEL_ID = mOptHelper.optString(option, OPTION_TAG_ADPOST_CHANNEL_ID, HaadConfig.ADPOST_CHANNEL_ID);

				HaadConfig.ADMIXER_ID = mOptHelper.optString(option, OPTION_TAG_ADMIXER_ID, HaadConfig.ADMIXER_ID);

				HaadConfig.ADLIB_ID = mOptHelper.optString(option, OPTION_TAG_ADLIB_ID, HaadConfig.ADLIB_ID);
                HaadConfig.ADLIB_USE_DLG_CPM = mOptHelper.optBoolean(option, OPTION_TAG_ADLIB_USE_DLG_CPM, HaadConfig.ADLIB_USE_DLG_CPM);

				legacyId = mOptHelper.optString(option, OPTION_TAG_TAD_ID, HaadConfig.TAD_ID_CPC);
				HaadConfig.TAD_ID_CPC = mOptHelper.optString(option, OPTION_TAG_TAD_ID_CPC, HaadConfig.TAD_ID_CPC);
				// The second lookup takes the first one's result as its fallback, so the
				// TAD_ID_CPM key is applied after TAD_CPM_ID.
				HaadConfig.TAD_ID_CPM = mOptHelper.optString(option, OPTION_TAG_TAD_CPM_ID, HaadConfig.TAD_ID_CPM);
				HaadConfig.TAD_ID_CPM = mOptHelper.optString(option, OPTION_TAG_TAD_ID_CPM, HaadConfig.TAD_ID_CPM);
				if(HaadConfig.TAD_ID_CPC == null
				|| HaadConfig.TAD_ID_CPC.length() == 0) {
					HaadConfig.TAD_ID_CPC = legacyId;
				}
				if(HaadConfig.TAD_ID_CPM == null
				|| HaadConfig.TAD_ID_CPM.length() == 0) {
					HaadConfig.TAD_ID_CPM = HaadConfig.TAD_ID_CPC;
				}
			} catch(Exception e) {
				Log.e(TAG, "", e);
			}
		}
		
		// Test mode overrides these IDs whatever the option object held.
		if(HaadConfig.HAAD_TEST_MODE) {
			HaadConfig.CAULY_APPCODE = "CAULY-3DTEST";
			HaadConfig.TAD_ID_CPC = "AXT002001";
			HaadConfig.TAD_ID_CPM = "AXT003001";
			HaadConfig.ADLIB_ID = "YOUR_ADLIB_ID";
		}
	}
	
    @SuppressLint("NewApi")
	private void initBannerLayoutSize() {
    	int width;
    	int height;
    	
    	Display display = ((WindowManager)mAct.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
    		height = display.getHeight();
    		width = display.getWidth();
    	} else {
    		Point tmp = new Point();
    		display.getSize(tmp);
    		height = tmp.y;
    		width = tmp.x;
    	}
    	Log.i(TAG, "display w:" + width + " h:" + height);
    	
    	int layout_height;
    	// Using the longer side in both orientations keeps the banner height the same after
    	// rotation.
    	if(height > width) {
    		layout_height = height / 10 + mCpcHeightMargin;
    	} else {
    		layout_height = width / 10 + mCpcHeightMargin;
    	}

    	if(mFrm_CPC != null) {
            // Expects the layout to already have layout params, such as from inflation.
            ViewGroup.LayoutParams params = mFrm_CPC.getLayoutParams();
            params.height = layout_height;
            mFrm_CPC.setLayoutParams(params);
    	}
	}
    
	public void setIHaadCtrlListener(IHaadCtrlListener listener) {
		 mHaadCtrlListener = listener;
	}
	
	private boolean isAvailableProviderName(String name) {
		name = name.toLowerCase();
		
		return ProviderNames.contains(name);
	}
	
	/**
	 * Reads the raw resource line by line; dropping the line breaks is harmless because whitespace
	 * in JSON is insignificant. Any error, such as a missing resource or bad JSON, is logged and
	 * null is returned.
	 */
	public static JSONObject getOptionFromRawResource(Context c, int rawId) {
        JSONObject ret = null;

        try {
            InputStream in = c.getResources().openRawResource(rawId);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            ret = new JSONObject(sb.toString());
        } catch(Exception e) {
            Log.e(TAG, "getOptionFromRawResource() error", e);
        }
        
        return ret;
    }
	
	private void initOption(JSONObject option)
	{
		if(option != null) {
			try {
		        // Builds the CPM order and CPC order from the option object and reads the timing
		        // settings.
		        JSONArray cpmOrder = mOptHelper.optJSONArray(option, OPTION_TAG_CPM_ORDER);
		        JSONArray cpcOrder = mOptHelper.optJSONArray(option, OPTION_TAG_CPC_ORDER);
		        JSONObject cpcPercent = mOptHelper.optJSONObject(option, OPTION_TAG_CPC_PERCENT);
		        boolean cpcPercentOrderUse = mOptHelper.optBoolean(option, OPTION_TAG_CPC_PERCENT_ORDER_USE, false);

		        mMinCPMreshowIntervalSecond = mOptHelper.optLong(option, OPTION_TAG_CPM_RESHOW_MIN_INTERVAL_SEC, 600);
		        boolean cpmOrderRandom = mOptHelper.optBoolean(option, OPTION_TAG_CPM_ORDER_RANDOM, false);
                
                mTimeoutInterstitialTimeSec = mOptHelper.optLong(option, OPTION_TAG_CPM_SHOW_TIMEOUT_SEC, mTimeoutInterstitialTimeSec);
                mCpcHeightMargin = mOptHelper.optInt(option, OPTION_TAG_CPC_HEIGHT_MARGIN, mCpcHeightMargin);
				
				// Names that are not strings or not known providers are skipped, so the order can
				// end up shorter than the JSON array or even empty.
				if(cpmOrder != null) {
					for(int i = 0; i < cpmOrder.length(); i++) {
						try {
							String name = cpmOrder.getString(i).trim().toLowerCase();
							if(isAvailableProviderName(name)) {
								mOrderCPM.add(name);
							}
						} catch(Exception e) {
						}
					}
					if(cpmOrderRandom) {
						Collections.shuffle(mOrderCPM);
					}
				}

				// With percent ordering off, the CPC order is the JSON array as given. With it on
				// and a CPC_PERCENT object present, the order is drawn at random by weight
				// instead.
				if(cpcPercentOrderUse == false) {
					for(int i = 0; i < cpcOrder.length(); i++) {
						try {
							String name = cpcOrder.getString(i).trim().toLowerCase();
							if(isAvailableProviderName(name)) {
								mOrderCPC.add(name);
							}
						} catch(Exception e) {
						}
					}
				} else if(cpcPercent != null) {
					// Keeps only known providers with a positive weight, so the draw below never
					// sees a zero sum.
					HashMap<String, Integer> provs = new HashMap<String, Integer>();
					
					Iterator<?> iter = cpcPercent.keys(); 
					while(iter.hasNext()) {
						try {
							String key = String.valueOf(iter.next());
							int val = cpcPercent.optInt(key, 0);
							String name = key.trim().toLowerCase();
							if(isAvailableProviderName(name) && val > 0) {
								provs.put(name, val);
							}
						} catch(Exception e) {
						}
					}
					
					Random rand = new Random();
					
					// 비율에 따라 가중치 랜덤으로 CPC 순서를 정한다.
					while(provs.isEmpty() == false) {
						int valsum = 0;
						for(Integer val : provs.values()) {
							valsum += val;
						}
						
						// Picks one provider with probability weight/sum and removes it, so it is
						// drawn without replacement. For example, with weights admob 60, cauly 30,
						// tad 10 and HashMap order admob, cauly, tad, a select of 75 skips admob
						// (75-60=15) and picks cauly (15<30). The next round then draws over a sum
						// of 70.
						int select = rand.nextInt(valsum);
						for(Map.Entry<String, Integer> entry : provs.entrySet()) {
							if(select < entry.getValue()) {
								mOrderCPC.add(entry.getKey());
								provs.remove(entry.getKey());
								// Breaking right after the remove keeps the loop from advancing an
								// iterator over a modified map.
								break;
							} else {
								select -= entry.getValue();
							}
						}
					}
				}
			} catch(Exception e) {
				// An exception leaves whatever order entries were added before it.
				Log.e(TAG, "Option Error!", e);
			}
		}

		if(HaadConfig.HAAD_TEST_MODE)  {
			Log.i(TAG, "CPC_ORDER");
			for(String name : mOrderCPC) {
				Log.i(TAG, " - " + name);
			}
			Log.i(TAG, "CPM_ORDER");
			for(String name : mOrderCPM) {
				Log.i(TAG, " - " + name);
			}
		}
	}
    
    /**
     * Takes effect at the next _showCPM check and overrides the option value.
     */
    public void setMinimumInterstitialInterval(long seconds) 
    {
    	mMinCPMreshowIntervalSecond = seconds;
    }
    
	/**
	 * A failing destroy is only logged, and the reference is cleared anyway, so the next show
	 * creates a fresh object.
	 */
	public synchronized void destroyCurrentCPCAd() {
		if(mCurCPCAd != null) {
			try {
				mCurCPCAd.destory();
			} catch(Throwable e) {
				Log.e(TAG, "", e);
			}
			mCurCPCAd = null;
		}
	}
	
	public synchronized void destroyCurrentCPMAd() {
        // A preloaded ad belongs to the object being discarded, so the flag goes with it.
        mIsInterstitialPreloaded = false;
		if(mCurCPMAd != null) {
			try {
				mCurCPMAd.destory();
			} catch(Throwable e) {
				Log.e(TAG, "", e);
			}
			mCurCPMAd = null;
		}
	}
	
	/**
	 * Returns null for an unknown name; the order lists hold only known names.
	 */
	protected IHaadAd createIHaadAd(String provider) {
		IHaadAd ret = null;
		
		if(PROVIDER_ADMOB.equalsIgnoreCase(provider)) {
			ret = new AdmobImpl(this);
		} else if(PROVIDER_CAULY.equalsIgnoreCase(provider)) {
			ret = new CaulyImpl(this);
		} else if(PROVIDER_TAD.equalsIgnoreCase(provider)) {
			ret = new TadImpl(this);
		} else if(PROVIDER_ADPOST.equalsIgnoreCase(provider)) {
			ret = new AdpostImpl(this);
		} else if(PROVIDER_ADMIXER.equalsIgnoreCase(provider)) {
			ret = new AdMixerImpl(this);
		} else if(PROVIDER_ADLIB.equalsIgnoreCase(provider)) {
			ret = new AdlibImpl(this);
		}
		
		return ret;
	}
	

    /**
     * Removing any pending preload first keeps repeated calls down to a single run.
     */
    public void preloadCPM() {
		if(mHandler != null) {
			mHandler.removeCallbacks(mPreloadCPM);
			mHandler.post(mPreloadCPM);
		}
    }
    
	/**
	 * Reuses an existing CPM object, or else creates one from the current index, moving to the
	 * next provider when creation throws. The loop stops when changeProvider_CPM wraps to 0. A
	 * throw from preload_Interstitial is turned into a posted PRELOAD_INTERSTITIAL_FAILED result,
	 * so retries and backoff follow the same path as a reported failure.
	 */
	Runnable mPreloadCPM = new Runnable() {
		@Override
		public void run() {
			if(mCurCPMAd == null) {
		        if(mCurrentCPMIdx < mOrderCPM.size()) {
		            while(true) {
		                String provider = mOrderCPM.get(mCurrentCPMIdx);
		                Log.i(TAG, "preload CPM - " + provider);
		                try {
		                    mCurCPMAd = createIHaadAd(provider);
		                    break;
		                } catch(Throwable e) {
		                    Log.e(TAG, "preload CPM create Error - ", e);
		                    mCurCPMAd = null;
		                    if(changeProvider_CPM() == false) {
		                        break;
		                    }
		                }
		            }
		        }
			}

			if(mCurCPMAd != null) {
	            try {
    	            mCurCPMAd.preload_Interstitial(mAct);
		        } catch(Throwable e) {
		            Log.e(TAG, "preload CPM call error - ", e);
		            if(mHandler != null) {
			            mHandler.post(new Runnable() {
				            @Override
				            public void run() {
                                // mCurCPMAd is read when this runs, so it passes the identity
                                // check in onResultInterstitial unless the object was replaced in
                                // between.
                                onResultInterstitial(mCurCPMAd, HaadAdResult.PRELOAD_INTERSTITIAL_FAILED, null);
				            }
			            });
		            }
		        }
			}
		}
	};

    /**
     * True only after a provider reported PRELOADED_INTERSTITIAL and nothing has discarded that
     * object since.
     */
    public boolean isPreloadedCPM() {
        return mIsInterstitialPreloaded;
    }

    public void showCPMIfPreloaded() {
        if(isPreloadedCPM()) {
            showCPM();
        }
    }

	/**
	 * Records the start of the timeout window used by isTimeoutInterstitial.
	 */
	public void showCPM() {
        mStartShowCpmTime = System.currentTimeMillis();
        
        _showCPM();
	}
	
	/**
	 * Cancels any pending preload or show so that only one show runs. The reshow gate: with the
	 * last success at 1,000,000 ms and a 600 s interval, a show is posted only from 1,600,000 ms
	 * onward; earlier calls tell the listener the ad is closed right away. After destroy, mHandler
	 * is null and nothing happens at all.
	 */
	private void _showCPM() {
		if(mHandler != null) {
			mHandler.removeCallbacks(mPreloadCPM);
			mHandler.removeCallbacks(mShowCPM);
			if(System.currentTimeMillis() >= mLast_interstitial_success_time + (mMinCPMreshowIntervalSecond * 1000)) {
				mHandler.post(mShowCPM);
			} else {
				if(mHaadCtrlListener != null) {
					mHaadCtrlListener.onClosedInterstitialAd();
				}
			}
		}
	}
	
	/**
	 * Shows the preloaded object if there is one, or else creates one from the current index. An
	 * empty CPM order goes straight to the listener.
	 */
	Runnable mShowCPM = new Runnable() {
        @Override
        public void run() {
            if(mCurCPMAd == null) {
		        if(mCurrentCPMIdx < mOrderCPM.size()) {
		            while(true) {
		                String provider = mOrderCPM.get(mCurrentCPMIdx);
		                Log.i(TAG, "show CPM - " + provider);
		                try {
		                    mCurCPMAd = createIHaadAd(provider);
		                    break;
		                } catch(Throwable e) {
		                    Log.e(TAG, "show CPM Error - ", e);
		                    if(changeProvider_CPM() == false) {
		                        break;
		                    }
		                }
		            }
		        } else {
		        	if(mHaadCtrlListener != null) {
		        		mHaadCtrlListener.onClosedInterstitialAd();
		        	}
		        }
            }
            
            if(mCurCPMAd != null) {
	            try {
    	            // On a throw, the follow-up tries the next provider while one remains and the
    	            // timeout has not passed, and otherwise closes the flow through the listener.
    	            mCurCPMAd.startAd_Interstitial(mAct);
		        } catch(Throwable e) {
		            Log.e(TAG, "show CPM Error - ", e);
		            if(mHandler != null) {
			            mHandler.post(new Runnable() {
				            @Override
				            public void run() {
				            	if(changeProvider_CPM() && isTimeoutInterstitial() == false) {
				            		_showCPM();
				            	} else {
				            		if(mHaadCtrlListener != null) {
				                		mHaadCtrlListener.onClosedInterstitialAd();
				            		}
				            	}
				            }
			            });
		            }
		        }
            }
        }
    };
    
	/**
	 * Coalesces repeated requests into one pending mShowCPC.
	 */
	public void showCPC() {
		if(mHandler != null) {
			mHandler.removeCallbacks(mShowCPC);
			mHandler.post(mShowCPC);
		}
	}
	
	Runnable mShowCPC = new Runnable() {
		@Override
		public void run() {
			// Only one provider may occupy the banner layout, so the previous one is destroyed
			// first.
			destroyCurrentCPCAd();
			if(mCurrentCPCIdx == 0) {
				// Index 0 starts a new rotation; onResultBanner measures its 10 s window from this
				// time.
				mLast_banner_success_time = System.currentTimeMillis();
			}

			if(mCurrentCPCIdx < mOrderCPC.size()) {
				String provider = mOrderCPC.get(mCurrentCPCIdx);
				Log.i(TAG, "show CPC - " + provider);
	
				try {
					mCurCPCAd = createIHaadAd(provider);
					mCurCPCAd.startAd_Banner(mAct, mFrm_CPC);
				} catch (Throwable e) {
					Log.e(TAG, "show CPC Error - ", e);

					// Waits 0.5 s before trying the next provider, and 5 s once the whole list has
					// been tried and the index is back at 0.
					int delaytime = 500; // 0.5초;
					
					if(changeProvider_CPC() == false) {
						delaytime = 5 * 1000; // 5초;
					}

					if(mHandler != null) {
						mHandler.postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	if(mHandler != null) {
				            		mHandler.post(mShowCPC);
				            	}
				            }
				        }, delaytime);
					}
				}
			} else {
				// With an empty CPC order nothing is shown and nothing is rescheduled.
				Log.d(TAG, "No avaiable CPC Ad Provider");
			}
		}
	};
	
	/**
	 * Returns false when the index wraps to 0, meaning every provider in the list has been tried.
	 * For example, with 3 providers, index 2 becomes 3, wraps to 0, and the method returns false.
	 */
	boolean changeProvider_CPC() {
		boolean ret = true;
		mCurrentCPCIdx++;

		if(mCurrentCPCIdx >= mOrderCPC.size()) {
			mCurrentCPCIdx = 0;
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Also destroys the current CPM object, so callers must not use the previous mCurCPMAd
	 * afterward.
	 */
	boolean changeProvider_CPM() {
		boolean ret = true;
        mIsInterstitialPreloaded = false;
		destroyCurrentCPMAd();
		mCurrentCPMIdx++;

		if(mCurrentCPMIdx >= mOrderCPM.size()) {
			mCurrentCPMIdx = 0;
			ret = false;
		}

		return ret;
	}
	
    /**
     * Results from any object other than the live banner are ignored. On failure, it moves to the
     * next provider and reposts through showCPC.
     */
    public void onResultBanner(IHaadAd iAd, HaadAdResult result, HashMap<String, Object> errorMap) {
		Log.i(TAG, "onResultBanner " + result);
        if(iAd == mCurCPCAd) {
	    	if(result != HaadAdResult.SUCCESS) {
				destroyCurrentCPCAd();
				
				int delayedPostTime = 500; // 0.5초;
				// For example, if a rotation started at t=0 and every provider has failed by t=3
				// s, the list wraps within 10 s, so it waits 5 s; if the wrap happens at t=12 s,
				// it waits only 0.5 s.
				if(changeProvider_CPC() == false && (System.currentTimeMillis() - mLast_banner_success_time) < 10000) {
					Log.i(TAG, "onResultBanner : provider rotate done wait 3000ms");
					delayedPostTime = 5 * 1000; // 5초;
				} 
				
				if(mHandler != null) {
					mHandler.postDelayed(new Runnable() {
			            public void run() {
			            	showCPC();
			            }
			        }, delayedPostTime);
				}
	    	} else {
	    		mLast_banner_success_time = System.currentTimeMillis();
	    	}
        } else {
        	Log.i(TAG, "onResultBanner received different..");
        }
    }
        
    public void onResultInterstitial(IHaadAd iAd, HaadAdResult result, HashMap<String, Object> errorMap) {
		Log.i(TAG, "onResultInterstitial " + result);
        if(iAd == mCurCPMAd) {
            boolean closeCPM = false;
            boolean writeSuccessTime = false;
            
            // Records the success time but leaves the ad and the listener alone; only SUCCESS
            // closes the flow.
            if(result == HaadAdResult.SUCCESS_PRE_INTERSTITIAL) {
                writeSuccessTime = true;
            } else if(result == HaadAdResult.PRELOADED_INTERSTITIAL) {
                mIsInterstitialPreloaded = true;
            } else if(result == HaadAdResult.SUCCESS) {
                mPreloadInterstitialRetryCnt = 0;
                mIsInterstitialPreloaded = false;

                writeSuccessTime = true;
                closeCPM = true;
            } else if(result == HaadAdResult.PRELOAD_INTERSTITIAL_FAILED) {
                long delayedTime = 0;
                // Each full wrap of the list raises the delay: the first wrap retries after 0 ms,
                // the second after 5000 ms, the third after 10000 ms. There is no upper limit
                // until a SUCCESS resets the count.
                if(changeProvider_CPM() == false) {
                    mPreloadInterstitialRetryCnt++;

                    delayedTime = Math.max(0, (mPreloadInterstitialRetryCnt - 1) * 5000); // (재시도 횟수 - 1) * 5초 딜레이.
                    Log.d(TAG, "retry preload delay time = " + delayedTime);
                }
    
		        if(mHandler != null) {
                    mHandler.removeCallbacks(mPreloadCPM);
                    mHandler.postDelayed(mPreloadCPM, delayedTime);
                }
            } else {
	    		// Any other result counts as a failed show: the next provider is tried if one
	    		// remains within the timeout, and otherwise the flow closes.
	    		if(changeProvider_CPM() && isTimeoutInterstitial() == false) {
	    			_showCPM();
	    		} else {
	                closeCPM = true;
	    		}
            }

            if(writeSuccessTime) {
				SharedPreferences pref = mAct.getSharedPreferences("haad", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				mLast_interstitial_success_time = System.currentTimeMillis();
				edit.putLong("last_interstitial_success_time", mLast_interstitial_success_time);
				// commit writes synchronously, so the reshow interval holds even if the process
				// ends right after.
				edit.commit();
            }
            
            if(closeCPM) {
				// Destroying the object before notifying the listener lets the listener start a
				// new preload or show from a clean state.
				destroyCurrentCPMAd();
				if(mHaadCtrlListener != null) {
					mHaadCtrlListener.onClosedInterstitialAd();
				}
            }
        } else {
        	Log.i(TAG, "onResultInterstitial received different..");
        }
    }
    
    public boolean isTimeoutInterstitial() {
    	// With the default 10 s and a start at 1,000,000 ms, this becomes true after 1,010,000 ms.
    	return System.currentTimeMillis() > mStartShowCpmTime + getInterstitialTimeoutDurationMills();
    }

    public long getInterstitialTimeoutDurationMills() {
    	return mTimeoutInterstitialTimeSec * 1000;
    }

	// parent activity lifecycle relay
    public void destroy() {
		Log.i(TAG, "destroy()");

    	destroyCurrentCPCAd();
		destroyCurrentCPMAd();
		
		if(mHandler != null) {
			mHandler.removeCallbacks(mPreloadCPM);
			mHandler.removeCallbacks(mShowCPM);
			mHandler.removeCallbacks(mShowCPC);
		}
		
		mHandler = null;
		mHaadCtrlListener = null;
    }

    /**
     * Passes the activity lifecycle on to the live provider objects only.
     */
    public void relay_onResume(Activity act) {
        if(mCurCPCAd != null) {
            mCurCPCAd.onResume(act);
        }
        
        if(mCurCPMAd != null) {
            mCurCPMAd.onResume(act);
        }
    }
	
    public void relay_onPause(Activity act) {
        if(mCurCPCAd != null) {
            mCurCPCAd.onPause(act);
        }
        
        if(mCurCPMAd != null) {
            mCurCPMAd.onPause(act);
        }
    }
    
    @Deprecated
    public boolean relay_startActivity(Activity act, Intent intent) {
        boolean ret = true;
        
        return ret;
    }
	
    @Deprecated
    public void relay_onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }
}
