package cn.tordenix.android;

/**
 * Callback for the second fill-rate report; it only builds log values.
 */
final class InSFillRateCallback implements ReportListener {
    final StatsReporter owner;

    InSFillRateCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
        Logger logger = StatsReporter.log;
    }

    @Override
    public final void onResult(String response) {
        Logger logger = StatsReporter.log;
        String message = "***PostInSFillRate Recv:" + response;
    }
}
