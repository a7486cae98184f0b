package cn.tordenix.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs on a worker thread: waits timeoutMs, then, on the UI thread, fails the load if the page is
 * still under 100%.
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
        // The page's progress is read on the UI thread, the WebView's own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (owner.webView.getProgress() < 100) {
                    AdDownloader.logger.d("WebView timeout..........." + owner.adUrl);
                    owner.markLoaded();
                    owner.state = 3;
                    owner.sendLoadMessage(3);
                }
            }
        });
    }
}
