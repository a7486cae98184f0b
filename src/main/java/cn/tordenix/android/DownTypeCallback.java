package cn.tordenix.android;

/**
 * Callback for download-type reports; it only builds log values.
 */
final class DownTypeCallback implements ReportListener {
    final StatsReporter owner;

    DownTypeCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
        Logger logger = StatsReporter.log;
    }

    @Override
    public final void onResult(String response) {
        Logger logger = StatsReporter.log;
        String message = "***PostDownType Recv:" + response;
    }
}
