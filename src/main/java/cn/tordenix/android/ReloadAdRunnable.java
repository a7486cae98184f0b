/*
 * When run, asks the host to hide its banner through hideBanner.
 */
package cn.tordenix.android;

public final class ReloadAdRunnable implements Runnable {
	final AdController host;

	ReloadAdRunnable(AdController controller) {
		host = controller;
	}

	public final void run() {
		host.hideBanner();
	}
}
