package cn.tordenix.android;

/**
 * When FrameImageView starts showing a decoding image: after the last frame (WAIT_FINISH), the
 * first frame at once and the animation after the last (COVER), or the animation while the later
 * frames are still decoding (SYNC_DECODER).
 */
enum DecodeMode
{
    /**
     * COVER can use the first frame as soon as getImage returns one.
     */
    WAIT_FINISH, COVER, SYNC_DECODER
}
