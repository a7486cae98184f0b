package cn.tordenix.android;

public final class NetworkDelayRunnable implements Runnable {
	final AdController host;

	NetworkDelayRunnable(AdController controller) {
		host = controller;
	}

	public final void run() {
		// Reports a network delay (INSCREEN_STATUS_LOADERROR) only when the host has not yet shown
		// an ad.
		if (!host.shown)
			host.sendMessage(TordenixInScreenAd.INSCREEN_STATUS_LOADERROR, "网络延迟");
	}
}
