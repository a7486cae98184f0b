/*
 * Passes the banner ad's load outcome, carried in Message.what, to the owning TordenixAdView's
 * onBannerAdListener. Messages are handled on the thread whose Looper the handler was built on.
 * The listener is optional and is checked for null in each case.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class BannerAdHandler extends Handler
{
    /**
     * The view supplies both the listener and the activity that DownloadManager is initialised
     * with.
     */
    private final TordenixAdView view;
    BannerAdHandler(TordenixAdView view)
    {
        super();
        this.view = view;
    }
    @Override
    public final void handleMessage(Message msg)
    {
        // When the handling thread is interrupted, no outcome is dispatched, but
        // super.handleMessage still runs.
        if(!Thread.currentThread().isInterrupted())
        {
            // Codes other than the three listed are ignored.
            switch (msg.what)
            {
                case TordenixAdView.INSCREENLISTEN_ERROR:// 领取广告错误
                    // The error text comes from the bundle key "data"; it is null when the sender
                    // put none there.
                    String errMsg = msg.getData().getString("data");
                    if (view.onBannerAdListener != null)
                    {
                        view.onBannerAdListener.onLoadAdError(errMsg);
                    }
                    break;
                case TordenixAdView.INSCREENLISTEN_OK:// 领取广告成功,请准备显示广告
                    // The download singleton is initialised with the view's activity before
                    // onLoadAdOk fires.
                    DownloadManager.getInstance().init(view.activity);
                    if (view.onBannerAdListener != null)
                    {
                        view.onBannerAdListener.onLoadAdOk();
                    }
                    break;
                case TordenixAdView.INSCREENLISTEN_NONET:
                    if (view.onBannerAdListener != null)
                    {
                        view.onBannerAdListener.onNetWorkError();
                    }
                    break;
            }
        }
        super.handleMessage(msg);
    }
}
