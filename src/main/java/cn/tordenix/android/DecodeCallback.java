package cn.tordenix.android;

/**
 * Told by FrameDecoder after each frame: curFrame 1 for the first, its number for each later one,
 * -1 once decoding has finished; success false once if the data yields no frame.
 */
interface DecodeCallback
{
    /**
     * Called on FrameDecoder's own thread, not the UI thread, so views must be touched only after
     * handing over.
     */
    void onDecodeResult(boolean success, int curFrame);
}
