package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Relays ApiClient results to its listener on the handler's thread; message 0 reports failure
 * and 1 delivers the stored response.
 */
final class ReportHandler extends Handler {
    final ApiClient owner;

    ReportHandler(ApiClient owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages handled after the current thread is interrupted are ignored.
        if(!Thread.currentThread().isInterrupted()) {
            switch(msg.what) {
            case 0:
                if(this.owner.listener != null) {
                    this.owner.listener.onFailure();
                }

                break;
            case 1:
                if(this.owner.listener != null) {
                    this.owner.listener.onResult(this.owner.response);
                }

                break;
            default:
            }
        }

        super.handleMessage(msg);
    }
}
