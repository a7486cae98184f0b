package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches download and state messages to AdDownloader: 1 request ok, 2 image loaded, 3 image
 * failed, 4 request failed, 5 click, 7, 8 and 9 state changes.
 */
final class MainHandler extends Handler {
    final AdDownloader owner;

    MainHandler(AdDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(!Thread.currentThread().isInterrupted()) {
            Logger logger = AdDownloader.logger;
            String message = "static OK:" + msg.what;
            switch(msg.what) {
            case 1:
                this.owner.onRequestSuccess();
                break;
            case 2:
                this.owner.onImageLoaded();
                break;
            case 3:
                AdDownloader.onImageLoadFailed();
                break;
            case 4:
                this.owner.onRequestFailed();
                break;
            case 5:
                this.owner.reportClick();
                break;
            // Message 6 and unknown codes are ignored.
            case 6:
            default:
                break;
            case 7:
                this.owner.updateState();
                break;
            case 8:
                this.owner.resetState();
                break;
            case 9:
                this.owner.clearState();
            }
        }

        super.handleMessage(msg);
    }
}
