package cn.tordenix.android;

/**
 * Callback for show reports; it only builds log values.
 */
final class ShowCallback implements ReportListener {
    final StatsReporter owner;

    ShowCallback(StatsReporter owner) {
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
