package cn.tordenix.android;

import android.view.View;

public final class ShowViewRunnable implements Runnable {
	final AdController host;

	ShowViewRunnable(AdController controller) {
		host = controller;
	}

	/**
	 * Bringing the button to the front keeps the banner from covering it.
	 */
	public final void run() {
		host.closeButton.setVisibility(View.VISIBLE);
		host.closeButton.bringToFront();
	}
}
