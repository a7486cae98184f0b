package cn.tordenix.android;

/**
 * Callback for the alternate show report, using the same log prefix as ShowCallback.
 */
final class ShowAltCallback implements ReportListener {
    final StatsReporter owner;

    ShowAltCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
        Logger logger = StatsReporter.log;
    }

    @Override
    public final void onResult(String response) {
        Logger logger = StatsReporter.log;
        String message = "***PostShow Recv:" + response;
    }
}
