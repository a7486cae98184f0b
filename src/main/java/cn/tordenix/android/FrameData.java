package cn.tordenix.android;

import android.graphics.Bitmap;

/**
 * One decoded frame: the whole picture as it shows, and how long it shows, in milliseconds.
 */
final class FrameData
{
    public final Bitmap image;
    /**
     * FrameDecoder gives 100 for any delay under 20 ms.
     */
    public final int delay;

    FrameData(Bitmap image, int delay)
    {
        this.image = image;
        this.delay = delay;
    }
}
