/*
 * Handles AdDownloader results, where msg.what is 0, 2 (all downloaded) or 3 (failed). On success
 * it places the result by owner.type: type 1 sets a scaled bitmap on imageView, and type 3 sizes
 * animImage. Missing pieces turn the success into a failure. The outcome is recorded in
 * owner.state and passed on through owner.postMessage.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class ImageLoadHandler extends Handler
{
    private final AdDownloader owner;
    ImageLoadHandler(AdDownloader owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public final void handleMessage(Message msg)
    {
        if(!Thread.currentThread().isInterrupted())
        {
            switch(msg.what)
            {
                case 2://全部下载成功
                {
                    // Types other than 1 and 3 go straight to state 2.
                    if(owner.type == 1)
                    {
                        if(owner.imageView != null && owner.bitmap != null)
                        {
                            owner.imageView.setImageBitmap(owner.scaleBitmap(owner.bitmap));//放大
                        }
                        else
                        {
                            // A missing view or bitmap is reported as failure (3). The return
                            // skips super.handleMessage.
                            owner.state = 3;
                            owner.postMessage(owner.state);
                            return ;
                        }
                    }
                    if(owner.type == 3)//动画的时候，需要重设view大小
                    {
                        if(owner.animImage == null)
                        {
                            owner.state = 3;
                            owner.postMessage(owner.state);
                            return ;
                        }
                        else
                        {
                            owner.animImage.setSize(owner.viewWidth, owner.viewHeight);
                        }
                    }
                    owner.state = 2;
                    // msg.what is 2 here, the same value as the state just set.
                    owner.postMessage(msg.what);
                    break;
                }
                case 3://下载失败
                {
                    owner.state = 3;
                    // The web view is stopped only when the owner's loaded flag is set.
                    if(owner.loaded)
                    {
                        if(owner.webView != null)
                        {
                            owner.webView.stopLoading();
                        }
                    }
                    owner.postMessage(msg.what);
                    break;
                }
                case 0:
                {
                    owner.state = 0;
                    owner.postMessage(msg.what);
                    break;
                }
            }
        }
        super.handleMessage(msg);
    }
}
