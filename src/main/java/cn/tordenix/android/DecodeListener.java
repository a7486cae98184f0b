/*
 * Callbacks that FrameImageView fires once, on its first decode result.
 */
package cn.tordenix.android;

interface DecodeListener
{
    public void onDecodeStart();
    public void onDecodeFailed();
}
