package cn.tordenix.android;

// 展示广告请求
public final class AdFetchRunnable implements Runnable {
	final AdController host;

	AdFetchRunnable(AdController controller) {
		host = controller;
	}

	public final void run() {
		// Skips the show report for priority 1 unless AdConfig.inSReportPriority1Show is set.
		if (host.adDownloader.priority != 1 || AdConfig.inSReportPriority1Show) {
			// Local seconds minus the stored time offset, i.e. the server time; the same value
			// keys the token.
			long l = System.currentTimeMillis() / 1000
					- TokenGenerator.getInstance().getTimeOffset();

			String key = TokenGenerator.getInstance().buildToken(l);

			host.reporter.reportShowAlt(host.requestBuilder.buildShowParams(
					AdController.adCode, host.adDownloader.getAdTid(), l, key));
		}
	}
}
