package cn.tordenix.android;

public final class ShowViewRunnable implements Runnable {
	final AdController host;

	ShowViewRunnable(AdController controller) {
		host = controller;
	}

	/**
	 * Visibility 0 is VISIBLE; bringing the button to the front keeps the banner from covering it.
	 */
	public final void run() {
		host.closeButton.setVisibility(0);
		host.closeButton.bringToFront();
	}
}
