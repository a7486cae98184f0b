/*
 * Runs when AdRotator's show-report timer fires. It marks the show as reported before the priority
 * check, so onResume will not re-post the timer even when nothing was sent. Otherwise it sends a
 * show report with a server-adjusted timestamp and its token.
 */
package cn.tordenix.android;

// 上报广告展示
public final class ExpireAdRunnable implements Runnable {
	final AdRotator rotator;

	ExpireAdRunnable(AdRotator rotator) {
		this.rotator = rotator;
	}

	public final void run() {
		int i = rotator.currentIndex % rotator.ads.size();
		if (i < rotator.ads.size()) {
			AdDownloader adDownloader = rotator.ads.get(i);
			rotator.markShowReported();
			// Priority 1 is reported only when AdConfig.reportPriority1Show is set.
			if (adDownloader.priority != 1 || AdConfig.reportPriority1Show){

				long l = System.currentTimeMillis();
				long timestamp = l / 1000 - TokenGenerator.getInstance().getTimeOffset();

				String key = TokenGenerator.getInstance().buildToken(timestamp);

				rotator.reporter.reportShow(rotator.config.buildShowParams(rotator.adCode,adDownloader.getAdTid(), timestamp, key));
			}

		}
	}

}
