package cn.tordenix.android;

/**
 * Callback for fill-rate reports; both methods only build log values and change no state.
 */
final class FillRateCallback implements ReportListener {
    final StatsReporter owner;

    FillRateCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
        Logger logger = StatsReporter.log;
    }

    @Override
    public final void onResult(String response) {
        Logger logger = StatsReporter.log;
        String message = "***PostFillRate Recv:" + response;
    }
}
