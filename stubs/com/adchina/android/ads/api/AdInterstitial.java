package com.adchina.android.ads.api;

import android.content.Context;

/**
 * Stand-in for the AdChina ad service's interstitial advert. There is no ad service here: a
 * started request fails at once, and nothing is ever shown.
 */
public class AdInterstitial {
	private AdInterstitialListener listener;

	public AdInterstitial(Context context, String adspaceId) {
	}

	public void setAdInterstitialListener(AdInterstitialListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (listener != null) {
			listener.onFailedToReceiveItstAd();
		}
	}

	public void showItst() {
	}

	public void stop() {
		listener = null;
	}
}
