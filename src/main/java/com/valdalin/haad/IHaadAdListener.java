package com.valdalin.haad;

import java.util.HashMap;

/**
 * 광고 로드 리스너 (HaadCtrl 에서 주는 콜백이다)
 *
 */
public interface IHaadAdListener {

	/**
	 * 배너 로딩시 호출됨
	 * @param result
	 * @param arg
	 */
	public void onResultBanner(IHaadAd ad, HaadAdResult result, HashMap<String, Object> arg);
	/**
	 * 전면광고 로딩시 호출됨
	 * @param result
	 * @param arg
	 */
	public void onResultInterstitial(IHaadAd ad, HaadAdResult result, HashMap<String, Object> arg);
	
	/**
	 * Interstitial 광고 보여주기직전 호출됨 true 리턴시 광고가 보여지고 false 리턴시 안보여짐
	 * @return
	 */
	public boolean onConfirmShowInterstitial();
}
