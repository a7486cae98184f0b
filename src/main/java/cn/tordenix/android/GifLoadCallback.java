package cn.tordenix.android;

/**
 * Maps decode start to message 2 (loaded) and decode failure to message 3 (failed).
 */
final class GifLoadCallback implements DecodeListener {
    final GifLoader owner;

    GifLoadCallback(GifLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void onDecodeStart() {
        this.owner.sendMessage(2);
    }

    @Override
    public final void onDecodeFailed() {
        this.owner.sendMessage(3);
    }
}
