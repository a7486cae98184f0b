/*
 * Receives load messages 2 and 3 from the AdDownloaders. It decides when the rotation starts, when
 * the next batch of downloads begins and when loading has failed.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class RotatorHandler extends Handler {
	final AdRotator rotator;

	RotatorHandler(AdRotator rotator) {
		this.rotator = rotator;
	}

	public final void handleMessage(Message message) {
		Thread thread = Thread.currentThread();
		if (!thread.isInterrupted()) {
			switch (message.what) {
			case 2:
			case 3:
				// 仍有广告在加载时不继续
				boolean loadingDone = true;
				if (!rotator.ads.isEmpty()) {
					for (int i = 0; i < rotator.loadedCount; i++) {
						AdDownloader adDownloader = rotator.ads.get(i);
						if (adDownloader.getState() == 0
								|| adDownloader.getState() == 1) {
							loadingDone = false;
							break;
						}
						if (adDownloader.getState() == 2 && !rotator.started) {
							rotator.started = true;
							rotator.reporter.reportFillRate(rotator.config.buildFillRateParams(rotator.adCode, "1"));
							rotator.sendMessage(TordenixAdView.INSCREENLISTEN_OK, "");
							rotator.addViews();
							rotator.showAd();
						}
					}
				}
				// With nothing pending, either the next batch starts, or, once every ad has loaded
				// without any reaching state 2, fill rate "2" and an error are reported.
				if (loadingDone) {
					if (rotator.loadedCount < rotator.ads.size())
						rotator.loadNextResults();
					else if (!rotator.started) {
						rotator.reporter.reportFillRate(rotator.config.buildFillRateParams(rotator.adCode, "2"));
						rotator.sendMessage(TordenixAdView.INSCREENLISTEN_ERROR, "加载广告失败");
					}
				}
				break;
			default:
				break;
			}
		}
		super.handleMessage(message);
	}
}
