package cn.tordenix.android;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The banner's view transitions: the first ad fades in; on a change the new ad and its logo
 * overlay come in while the old pair goes out (and is hidden at the end), by pushing from one
 * side or by a cross-fade. Distances are fractions of each view's own size.
 */
final class SlideAnimator {

	/**
	 * The logo overlay fades in with the ad on the same timing.
	 */
	final void showFirst(View view, View bar, long duration, long offset) {
		show(view, new AlphaAnimation(0f, 1f), duration, offset);
		show(bar, new AlphaAnimation(0f, 1f), duration, offset);
	}

	/** The new ad comes down from above; the old one leaves at the bottom. */
	final void pushDown(View in, View out, View inBar, View outBar, long duration, long offset) {
		// dy -1 starts the new view one height above, and the old one leaves one height down.
		push(in, out, inBar, outBar, 0f, -1f, duration, offset);
	}

	/** The new ad comes in from the right; the old one leaves at the left. */
	final void pushLeft(View in, View out, View inBar, View outBar, long duration, long offset) {
		// dx 1 starts the new view one width to the right.
		push(in, out, inBar, outBar, 1f, 0f, duration, offset);
	}

	final void pushRight(View in, View out, View inBar, View outBar, long duration, long offset) {
		// The new view starts one width to the left; the old one leaves at the right.
		push(in, out, inBar, outBar, -1f, 0f, duration, offset);
	}

	final void pushUp(View in, View out, View inBar, View outBar, long duration, long offset) {
		// The new view starts one height below; the old one leaves at the top.
		push(in, out, inBar, outBar, 0f, 1f, duration, offset);
	}

	/**
	 * Both pairs animate at once: the old fades out as the new fades in.
	 */
	final void crossFade(View in, View out, View inBar, View outBar, long duration, long offset) {
		show(in, new AlphaAnimation(0f, 1f), duration, offset);
		show(inBar, new AlphaAnimation(0f, 1f), duration, offset);
		hide(out, new AlphaAnimation(1f, 0f), duration, offset);
		hide(outBar, new AlphaAnimation(1f, 0f), duration, offset);
	}

	/** (dx, dy) is where the new view starts, in its own widths and heights. */
	private static void push(View in, View out, View inBar, View outBar, float dx, float dy,
			long duration, long offset) {
		show(in, slide(dx, 0f, dy, 0f), duration, offset);
		show(inBar, slide(dx, 0f, dy, 0f), duration, offset);
		// The old view moves the same distance the other way, so both move in step.
		hide(out, slide(0f, -dx, 0f, -dy), duration, offset);
		hide(outBar, slide(0f, -dx, 0f, -dy), duration, offset);
	}

	private static Animation slide(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
	}

	private static void show(View view, Animation a, long duration, long offset) {
		// Made visible first so the view is drawn from the start, offset included.
		view.setVisibility(View.VISIBLE);
		a.setDuration(duration);
		a.setStartOffset(offset);
		view.startAnimation(a);
	}

	private static void hide(final View view, Animation a, long duration, long offset) {
		a.setDuration(duration);
		a.setStartOffset(offset);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// GONE comes only at the end, so the old view stays drawn while it leaves and then
				// gives up its layout space.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(a);
	}
}
