package cn.tordenix.android;

/**
 * Maps decode start to message 2 (loaded) and decode stop to message 3 (failed).
 */
final class GifLoadCallback implements DecodeListener {
    final GifLoader owner;

    GifLoadCallback(GifLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void onDecodeStart() {
        Logger logger = GifLoader.log;
        this.owner.sendMessage(2);
    }

    @Override
    public final void onDecodeStop() {
        this.owner.sendMessage(3);
        Logger logger = GifLoader.log;
    }
}
