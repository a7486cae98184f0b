package cn.tordenix.android;

/**
 * Callback for click reports; it does nothing.
 */
final class ClickCallback implements ReportListener {
    final StatsReporter owner;

    ClickCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onResult(String response) {
    }
}
