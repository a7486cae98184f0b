/*
 * Turns in-screen ad messages into status changes and listener calls on TordenixInScreenAd. Every
 * handled case writes screen.status, so status holds the last handled event. LOADERROR and CLOSE
 * also call DisScreenAd before notifying. On success, the DownloadManager singleton is initialised
 * with the ad's context and the ad may be shown at once.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class InScreenAdHandler extends Handler
{
    private final TordenixInScreenAd screen;
    InScreenAdHandler(TordenixInScreenAd screen)
    {
        super();
        this.screen = screen;
    }
    @Override
    public final void handleMessage(Message msg)
    {
        // When the thread is interrupted, status is left unchanged and no listener call is made.
        if(!Thread.currentThread().isInterrupted())
        {
            switch(msg.what)
            {
                case TordenixInScreenAd.INSCREEN_STATUS_NONET://网络错误
                    screen.status = TordenixInScreenAd.INSCREEN_STATUS_NONET;
                    if(screen.onInScreenAdListener != null)
                    {
                        screen.onInScreenAdListener.onNetWorkError();
                    }
                    break;
                case TordenixInScreenAd.INSCREEN_STATUS_LOADOK://广告领取成功
                {
                    // Once closed, a late success message is ignored, so a closed ad is never shown
                    // again.
                    if(screen.status != TordenixInScreenAd.INSCREEN_STATUS_CLOSE)
                    {
                        screen.status = TordenixInScreenAd.INSCREEN_STATUS_LOADOK;
                        DownloadManager.getInstance().init(screen.context);
                        // With preload true and forceLoad false, only status and the listener
                        // change. With preload false, the ad is shown at once whatever forceLoad
                        // is.
                        if(screen.forceLoad  || !screen.preload)
                        {
                            screen.ShowInScreenAd();
                        }
                        if(screen.onInScreenAdListener != null)
                        {
                            screen.onInScreenAdListener.onLoadAdOk();
                        }
                    }
                    break;
                }
                case TordenixInScreenAd.INSCREEN_STATUS_LOADERROR:// 广告领取失败
                {
                    screen.status = TordenixInScreenAd.INSCREEN_STATUS_LOADERROR;
                    // The error text is read from the bundle key "data" and may be null.
                    String errMsg = msg.getData().getString("data");
                    // The ad is dismissed before the listener hears of the error.
                    screen.DisScreenAd();
                    if(screen.onInScreenAdListener != null)
                    {
                        screen.onInScreenAdListener.onLoadAdError(errMsg);
                    }
                    break;
                }
                case TordenixInScreenAd.INSCREEN_STATUS_CLOSE://关闭
                    screen.status = TordenixInScreenAd.INSCREEN_STATUS_CLOSE;
                    screen.DisScreenAd();
                    if(screen.onInScreenAdListener != null)
                    {
                        screen.onInScreenAdListener.onClose();
                    }
                    break;
            }
        }
        super.handleMessage(msg);
    }
}
