package cn.tordenix.android;

public final class NetworkDelayRunnable implements Runnable {
	final AdController host;

	NetworkDelayRunnable(AdController controller) {
		host = controller;
	}

	public final void run() {
		// Reports a network delay (message 6) only when the host has not yet shown an ad.
		if (!host.shown)
			host.sendMessage(6, "网络延迟");
	}
}
