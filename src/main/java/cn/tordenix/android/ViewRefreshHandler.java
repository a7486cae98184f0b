/*
 * Handler whose every message invalidates the owning FrameImageView, letting DecodeThread request
 * redraws without touching the view itself.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class ViewRefreshHandler extends Handler
{
    final private FrameImageView owner;//主业务类
    ViewRefreshHandler(FrameImageView owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public final void handleMessage(Message msg)
    {
        owner.invalidate();
    }
}
