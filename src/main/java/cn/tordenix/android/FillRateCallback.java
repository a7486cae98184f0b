package cn.tordenix.android;

/**
 * Callback for fill-rate reports; both methods do nothing.
 */
final class FillRateCallback implements ReportListener {
    final StatsReporter owner;

    FillRateCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onResult(String response) {
    }
}
