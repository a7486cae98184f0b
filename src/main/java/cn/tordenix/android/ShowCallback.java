package cn.tordenix.android;

/**
 * Callback for show reports; it does nothing.
 */
final class ShowCallback implements ReportListener {
    final StatsReporter owner;

    ShowCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onResult(String response) {
    }
}
