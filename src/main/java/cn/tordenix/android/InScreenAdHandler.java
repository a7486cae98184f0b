package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Keeps screen.status in step with the messages, whose what values double as status codes, and
 * notifies the listener.
 */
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
        if(!Thread.currentThread().isInterrupted())
        {
            switch(msg.what)
            {
                case 2://网络错误
                    screen.status = 2;
                    if(screen.onInScreenAdListener != null)
                    {
                        screen.onInScreenAdListener.onNetWorkError();
                    }
                    break;
                case 4://广告领取成功
                {
                    // Once closed (status 7), a late success message is ignored, so a closed ad is
                    // never shown again.
                    if(screen.status != 7)
                    {
                        screen.status = 4;
                        DownloadManager.getInstance().init(screen.context);
                        // Shows the ad at once unless it was only being preloaded; forceLoad
                        // overrides preload.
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
                case 6:// 广告领取失败
                {
                    screen.status = 6;
                    String errMsg = msg.getData().getString("data");
                    // Failure and close both dismiss the ad before notifying the listener.
                    screen.DisScreenAd();
                    if(screen.onInScreenAdListener != null)
                    {
                        screen.onInScreenAdListener.onLoadAdError(errMsg);
                    }
                    break;
                }
                case 7://关闭
                    screen.status = 7;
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
