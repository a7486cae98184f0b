package cn.tordenix.android;

/**
 * Callback for the alternate click report, using the same log prefix as ClickCallback.
 */
final class ClickAltCallback implements ReportListener {
    final StatsReporter owner;

    ClickAltCallback(StatsReporter owner) {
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
