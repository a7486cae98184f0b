package cn.tordenix.android;

/**
 * Callback for the second fill-rate report; it does nothing.
 */
final class InSFillRateCallback implements ReportListener {
    final StatsReporter owner;

    InSFillRateCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onResult(String response) {
    }
}
