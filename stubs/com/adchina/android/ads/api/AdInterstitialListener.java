package com.adchina.android.ads.api;

/**
 * Stand-in for the AdChina ad service: the callbacks of an interstitial advert.
 */
public interface AdInterstitialListener {
	void onReceivedItstAd();

	void onFailedToReceiveItstAd();

	void onDisplayItst();

	void onClickItst();

	void onCloseItst();
}
