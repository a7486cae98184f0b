package cn.tordenix.android;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	final AdController host;

	ButtonClickListener(AdController controller) {
		host = controller;
	}

	/**
	 * Sends the close message (INSCREEN_STATUS_CLOSE) to the host with no payload and does
	 * nothing else.
	 */
	public final void onClick(View view) {
		host.sendMessage(TordenixInScreenAd.INSCREEN_STATUS_CLOSE, "");
	}
}
