package cn.tordenix.android;

/**
 * Runnable wrapper so that stopTimer can be posted to a handler.
 */
public final class FinishTask implements Runnable {

    final AdDownloader owner;

    FinishTask(AdDownloader adDownloader) {
        owner = adDownloader;
    }

    @Override
    public final void run() {
        owner.stopTimer();
    }
}
