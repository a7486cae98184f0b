package cn.tordenix.android;

/**
 * Runs on a worker thread: waits timeoutMs, then fails the load if the page is still under 100%.
 */
final class TimeoutTask implements Runnable {
    
    final AdDownloader owner;

    TimeoutTask(AdDownloader adDownloader) {
        owner = adDownloader;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(owner.timeoutMs);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        // getProgress is read from this background thread, not the UI thread.
        if (owner.webView.getProgress() < 100) {
            AdDownloader.logger.d("WebView timeout..........." + owner.adUrl);
            owner.markLoaded();
            owner.state = 3;
            owner.sendDownloadMessage(3);
        }
    }
}
