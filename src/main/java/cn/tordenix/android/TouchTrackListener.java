/*
 * Forwards a finger lift inside the view to the host's handleClick, with the position as "x_y",
 * for example "12.0_30.5".
 */
package cn.tordenix.android;

import android.view.MotionEvent;
import android.view.View;

final class TouchTrackListener implements View.OnTouchListener {
	final AdController host;

	TouchTrackListener(AdController controller) {
		host = controller;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		boolean result = false;
		boolean inside;
		if (motionevent.getX() >= 0.0F && motionevent.getY() >= 0.0F
				&& motionevent.getX() < (float) view.getWidth()
				&& motionevent.getY() < (float) view.getHeight())
			inside = true;
		else
			inside = false;
		// This repeats the test above, so inside keeps its value.
		if (motionevent.getX() >= 0.0F && motionevent.getY() >= 0.0F
				&& motionevent.getX() < (float) view.getWidth()
				&& motionevent.getY() < (float) view.getHeight())
			inside = true;
		// A click is reported only when the finger is released inside the view.
		if (motionevent.getAction() == MotionEvent.ACTION_UP && inside) {
			float x = motionevent.getX();
			float y = motionevent.getY();
			host.handleClick((new StringBuilder(String.valueOf(x))).append("_")
							.append(y).toString());
		} else {
			result = true;
		}
		// Returns false only for the reported lift; true for every other event keeps the gesture
		// coming here.
		return result;
	}
}
