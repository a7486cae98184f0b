/*
 * Posted two seconds after a click to hide the overlay and allow clicks again.
 */
package cn.tordenix.android;

// 广告隐藏
public final class HideAdRunnable implements Runnable {
	final AdRotator rotator;

	HideAdRunnable(AdRotator rotator) {
		this.rotator = rotator;
	}

	public final void run() {
		rotator.hideAd();
	}
}
