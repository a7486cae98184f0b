/*
 * Handles the reply to the banner ad request made in the AdRotator constructor. A failed request
 * or an unusable reply becomes an error message to the rotator's result handler. A usable filter
 * string fills the rotator's ad list and starts the first batch of downloads.
 */
package cn.tordenix.android;

import java.util.ArrayList;

final class AdResponseCallback implements ReportListener {
	final AdRotator rotator;

	AdResponseCallback(AdRotator rotator) {
		this.rotator = rotator;
	}

	public final void onFailure() {
		rotator.sendMessage(TordenixAdView.INSCREENLISTEN_ERROR, "请求广告失败！");
	}

	public final void onResult(String response) {
		if (rotator.requester != null) {
			String filter = rotator.requester.extractFilter(response);

			if (filter != null) {
				// The filter "0" means the server matched no ad, so nothing is parsed.
				if ("0".equals(filter)) {
					rotator.sendMessage(TordenixAdView.INSCREENLISTEN_ERROR, "无广告匹配");
					return;
				}
				// A fresh list replaces any earlier ads before parseConfig appends to it, so a
				// repeated reply never mixes in old entries.
				rotator.ads = new ArrayList<AdDownloader>();

				rotator.parseConfig(filter);
				if (AdConfig.weightSort == 1)
					rotator.sortByWeight();
				// An empty list reports fill rate "2" and a load failure to the result handler.
				if (rotator.ads.isEmpty()) {
					rotator.reporter.reportFillRate(rotator.config.buildFillRateParams(rotator.adCode, "2"));
					rotator.sendMessage(TordenixAdView.INSCREENLISTEN_ERROR, "加载广告失败");
					return;
				}

				rotator.loadNextResults();
				return;
			}
		}
		rotator.sendMessage(TordenixAdView.INSCREENLISTEN_ERROR, "请求数据异常");
	}

}
