/*
 * Shows a web-based interstitial ad: a black LinearLayout sized to the largest rectangle with the
 * given device aspect ratio that fits the display, holding a JavaScript-enabled WebView that loads
 * the ad URL. The page calls back through the AndroidBridge object exposed to scripts as
 * "gotoAds". Each bridge call is posted to a Handler created with the bridge, then either records
 * that loading ended and tells AdlibManager, or forwards a numbered Message to the Handler given
 * through setHandler. setHandler must be called before the page invokes close or a link method.
 * Detaching the view from its window destroys the WebView.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdlibPreInterstitialView extends LinearLayout {
	/**
	 * Set only by the page's loadingEnd bridge call; read through getLoadingFinished.
	 */
	private boolean loadingFinished = false;
	private String url = null;
	/**
	 * Size of the view in density-independent pixels, passed to the page's setWidthAndHeight
	 * script when the page reports onReady.
	 */
	private int dpWidth = 0;
	private int dpHeight = 0;
	
	private AdlibManager manager = null;
	/**
	 * Weakly held so the view tree owns the WebView; after destroyWebView it is null and calls
	 * that touch the page do nothing.
	 */
	private WeakReference<NonLeakingWebView> webViewRef = null;
	private Handler handler;

	public AdlibPreInterstitialView(Context context) {
		super(context);
	}

	public AdlibPreInterstitialView(Context context, String url, int deviceWidth, int deviceHeight, AdlibManager manager) {
		super(context, null);
		
		this.setBackgroundColor(Color.BLACK);
		
		this.manager = manager;
		this.url = url;
		
		setGravity(Gravity.CENTER);
		
        // fit the view into the display, keeping the given aspect ratio
	    Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
	    int wid = d.getWidth();
	    int hei = d.getHeight();
	    int nw, nh;
	    
	    // Letterbox or pillarbox: with a 1080x1920 display and a 320x480 device size, the
	    // full-width height is 1080/320*480 = 1620, which fits, so the view is 1080x1620; a taller
	    // ratio that overflows the height is instead scaled to full height.
	    if(hei >= (int) (wid / (float) deviceWidth * deviceHeight)) {
	    	nw = wid;
	    	nh = (int) (wid / (float) deviceWidth * deviceHeight);
	    } else {
	    	nw = (int) (hei / (float) deviceHeight * deviceWidth);
	    	nh = hei;
	    }
	    
	    // Divides pixels by display density, so 1080x1620 at density 3 gives 360x540.
	    dpWidth = toDp(nw);
	    dpHeight = toDp(nh);
	    
	    this.setLayoutParams(new LayoutParams(nw, nh));
	    
		// Held here until the layout holds it, so a collection cannot clear the weak reference.
		NonLeakingWebView webView = new NonLeakingWebView(context);
		webViewRef = new WeakReference<NonLeakingWebView>(webView);
		
		webView.setBackgroundColor(Color.BLACK);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AdlibWebViewClient());
		
		webView.setWebChromeClient(new AdlibChromeClient());
		// Registered before loadUrl so the page's scripts can reach the bridge as soon as they
		// run.
		webView.addJavascriptInterface(new AndroidBridge(), "gotoAds");
		webView.setLayoutParams(new LayoutParams(nw, nh));
		
		webView.loadUrl(url);
		this.addView(webView);
	}
	
	/**
	 * Detaches the WebView, destroys it and drops the reference, so later notifyShown or onReady
	 * calls find no page.
	 */
	final protected void destroyWebView() {
		removeAllViews();
		
		if(webViewRef != null && webViewRef.get() != null) {
			removeView(webViewRef.get());
			webViewRef.get().destroy();
			webViewRef.clear();
			webViewRef = null;
		}
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private int toDp(int px) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		return (int) (px / metrics.density);
	}
	
	public final boolean getLoadingFinished() {
		return loadingFinished;
	}
 
	/**
	 * Runs the page's shown() function; does nothing once the WebView has been destroyed.
	 */
	public final void notifyShown() {
		if(webViewRef != null && webViewRef.get() != null) 
			webViewRef.get().loadUrl("javascript:shown()");
	}
	
	/**
	 * Destroys the WebView whenever the view leaves the window, so a detached view cannot be shown
	 * again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		destroyWebView();
		
		super.onDetachedFromWindow();
	}
	
	final class AdlibWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView web, String url) {
			web.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // Do not load pages with invalid SSL certificates
		}
	}
	
	final class AdlibChromeClient extends WebChromeClient {

	}
	
	public class AndroidBridge {
		private final Handler handler = new Handler();
		
		@JavascriptInterface
		public void onReady() {
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(webViewRef.get() != null)
							webViewRef.get().loadUrl("javascript:setWidthAndHeight(" + dpWidth + "," + dpHeight + ")");	
					} catch(Exception e) {
						
					}
				}
			});
		}
		
		@JavascriptInterface
		public void loadingEnd() {
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					loadingFinished = true;
					AdlibPreInterstitialView.this.manager.onPreInterstitialLoaded();
				}
			});
		}
		
		@JavascriptInterface
	    public void close() {	    	
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					AdlibPreInterstitialView.this.handler.sendEmptyMessage(10);
				}
			});
	    }
	    
	    @JavascriptInterface
	    public void www(final String strWWW) {	    	
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					Message msg = Message.obtain(AdlibPreInterstitialView.this.handler, 20, strWWW);
					AdlibPreInterstitialView.this.handler.sendMessage(msg);
				}
			});
	    }
	    
	    @JavascriptInterface
	    public void banner(final String strWWW) {	    	
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					Message msg = Message.obtain(AdlibPreInterstitialView.this.handler, 20, strWWW);
					AdlibPreInterstitialView.this.handler.sendMessage(msg);
				}
			});
	    }
	    
	    @JavascriptInterface
	    public void go(final String strWWW) {	    	
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					Message msg = Message.obtain(AdlibPreInterstitialView.this.handler, 20, strWWW);
					AdlibPreInterstitialView.this.handler.sendMessage(msg);
				}
			});
	    }
	    
	    @JavascriptInterface
	    public void go2(final String strWWW, final String platformStr, final String typeStr) {	    	
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(strWWW != null && !strWWW.equals("")) {
						Handler mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// the load result is ignored
							}
						};
						HandlerLoader loader = new HandlerLoader(mHandler);
						loader.load(strWWW, null);
					}
					
					if(typeStr.equals("www")) {						
						Message msg = Message.obtain(AdlibPreInterstitialView.this.handler, 30, platformStr);
						AdlibPreInterstitialView.this.handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain(AdlibPreInterstitialView.this.handler, 20, platformStr);
						AdlibPreInterstitialView.this.handler.sendMessage(msg);
					}
				}
			});
	    }
	    
	    @JavascriptInterface
	    public void go3(final String strWWW) {	    	
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					Message msg = Message.obtain(AdlibPreInterstitialView.this.handler, 40, strWWW);
					AdlibPreInterstitialView.this.handler.sendMessage(msg);
				}
			});
	    }
	    
	    @JavascriptInterface
	    public void goVideo(final String strUrl, final String strObj) {
			this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					JSONObject returnObj = new JSONObject();
					
					try {
						returnObj.put("url", strUrl);
						if(strObj == null)
							returnObj.put("return", "");
						else
							returnObj.put("return", strObj);
						
						Message msg = Message.obtain(AdlibPreInterstitialView.this.handler, 50, returnObj);
						AdlibPreInterstitialView.this.handler.sendMessage(msg);
					} catch (JSONException e) {
						
					}
				}
			});
	    }
	}
}
