/*
 * Forwards a BrowserView event to its panel's listener when one is set; otherwise the event is
 * dropped.
 */
package cn.tordenix.android;

final class PanelCallback implements BrowserCallback {

    final BrowserPanel panel;

    PanelCallback(BrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onEvent() {
        if (panel.listener != null) {
            panel.listener.onPanelEvent();
        }
    }
}
