package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

/**
 * The app wall's handler in TordenixAdActivity: message 1, sent by BoutiqueLayout.goBack when the
 * wall has no page to go back to, closes the wall.
 */
final class LayoutHandler extends Handler {
	private final TordenixAdActivity activity;

	LayoutHandler(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// finish ends TordenixAdActivity itself, and the wall goes with it.
		if (msg.what == 1)
			activity.finish();
		// Other message numbers pass on unhandled.
		super.handleMessage(msg);
	}
}
