package cn.tordenix.android;

/**
 * Callback for download-type reports; it ignores the outcome.
 */
final class DownTypeCallback implements ReportListener {
    final StatsReporter owner;

    DownTypeCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onResult(String response) {
    }
}
