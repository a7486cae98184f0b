package cn.tordenix.android;

// 展示广告请求
public final class AdFetchRunnable implements Runnable {
	final AdController host;

	AdFetchRunnable(AdController controller) {
		host = controller;
	}

	public final void run() {
		// Skips the show report for priority 1 unless AdConfig.flagR is set.
		if (host.engine.priority != 1 || AdConfig.flagR) {
			// Seconds elapsed since the campaign timestamp, e.g. 1700000100 - 1700000000 = 100;
			// the same value keys the token.
			long l = System.currentTimeMillis() / 1000
					- TokenGenerator.getInstance().getTimestamp();

			String key = TokenGenerator.getInstance().buildToken(l);

			host.reporter.reportShowAlt(host.requestBuilder.buildShowParams(
					AdController.adCode, host.engine.getAdTid(), l, key));
		}
	}
}
