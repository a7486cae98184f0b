/*
 * Turns integer message codes into calls on its AdDownloader, on the thread of the looper this
 * Handler is bound to. Code 3 ends in AdDownloader.doNothing. Code 6 and any unlisted code fall to
 * the default branch and get no dispatch, only the base handling.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches download messages to AdDownloader: 1 started, 2 progress, 3 nothing, 4 ended, 5
 * installed, 7 already downloading, 8 open the file (or download it again), 9 start the timer.
 */
final class MainHandler extends Handler {
    final AdDownloader owner;

    MainHandler(AdDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // If the handling thread is interrupted, messages are not dispatched, but each one still
        // reaches the base class.
        if(!Thread.currentThread().isInterrupted()) {
            switch(msg.what) {
            case 1:
                this.owner.onDownloadStart();
                break;
            case 2:
                this.owner.checkProgress();
                break;
            case 3:
                AdDownloader.doNothing();
                break;
            case 4:
                this.owner.reportDownloadEnd();
                break;
            case 5:
                this.owner.reportInstalled();
                break;
            // 6 shares the default branch; case 9 is last, so it needs no break.
            case 6:
            default:
                break;
            case 7:
                this.owner.showDownloading();
                break;
            case 8:
                this.owner.openDownloadedFile();
                break;
            case 9:
                this.owner.startTimer();
            }
        }

        super.handleMessage(msg);
    }
}
