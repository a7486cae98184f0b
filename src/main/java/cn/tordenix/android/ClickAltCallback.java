package cn.tordenix.android;

/**
 * Callback for the alternate click report; it does nothing.
 */
final class ClickAltCallback implements ReportListener {
    final StatsReporter owner;

    ClickAltCallback(StatsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onResult(String response) {
    }
}
