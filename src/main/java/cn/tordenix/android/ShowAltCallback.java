package cn.tordenix.android;

/**
 * Callback for the alternate show report; it does nothing.
 */
final class ShowAltCallback implements ReportListener {
    final StatsReporter owner;

    ShowAltCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onResult(String response) {
    }
}
