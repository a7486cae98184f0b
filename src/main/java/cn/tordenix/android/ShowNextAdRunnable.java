/*
 * Posted by the rotator's display timer to switch to the next ready ad.
 */
package cn.tordenix.android;

public final class ShowNextAdRunnable implements Runnable {
	final AdRotator rotator;

	ShowNextAdRunnable(AdRotator rotator) {
		this.rotator = rotator;
	}

	public final void run() {
		rotator.advance();
	}
}
