package cn.tordenix.android;

/**
 * Callback for click reports; it only builds log values.
 */
final class ClickCallback implements ReportListener {
    final StatsReporter owner;

    ClickCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
        Logger logger = StatsReporter.log;
    }

    @Override
    public final void onResult(String response) {
        Logger logger = StatsReporter.log;
        String message = "***PostClick Recv:" + response;
    }
}
