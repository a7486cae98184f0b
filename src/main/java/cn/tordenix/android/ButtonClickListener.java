package cn.tordenix.android;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	final AdController host;

	ButtonClickListener(AdController controller) {
		host = controller;
	}

	/**
	 * Sends message 7 to the host with no payload and does nothing else.
	 */
	public final void onClick(View view) {
		host.sendMessage(7, "");
	}
}
