/*
 * Animation loop for a multi-frame FrameImageView. While the owner's running flag holds, it takes
 * the decoder's next frame, stores it as currentBitmap, sends a redraw message to refreshHandler,
 * and sleeps for that frame's delay. While paused, it polls every 10 ms.
 */
package cn.tordenix.android;

import android.os.Message;
import android.os.SystemClock;

final class DecodeThread extends Thread
{
    private final FrameImageView owner;//主业务类
    public DecodeThread(FrameImageView owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public final void run()
    {
        // With no decoder, the thread ends at once.
        if(owner.decoder != null)
        {
            while(owner.running)
            {
                if(!owner.paused)
                {
                    FrameData fd = owner.decoder.next();
                    owner.currentBitmap = fd.image;
                    long nextTime = fd.delay;
                    if(owner.refreshHandler != null)
                    {
                        Message msg = owner.refreshHandler.obtainMessage();
                        owner.refreshHandler.sendMessage(msg);
                    }
                    else
                    {
                        // Without a handler, nothing can redraw, so the loop stops for good.
                        break;//Handler为空，不再轮询
                    }
                    // The frame's own delay paces playback; a delay of 100 ms gives about 10
                    // frames a second.
                    SystemClock.sleep(nextTime);
                }
                else
                {
                    SystemClock.sleep(10);
                }
            }//轮询结束
        }
    }
}
