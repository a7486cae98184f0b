/*
 * Panel listener whose only effect is setting the static TordenixAdActivity.sBackPressed flag,
 * which stops later ClickReportRunnable reports.
 */
package cn.tordenix.android;

final class CloseFlagListener implements PanelListener
{
    private final TordenixAdActivity activity;
    CloseFlagListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onPanelEvent()
    {
        TordenixAdActivity.sBackPressed = true;
    }
}
