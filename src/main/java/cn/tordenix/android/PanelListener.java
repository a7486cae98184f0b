/*
 * Listener set through BrowserPanel.setListener; PanelCallback calls it when the panel's browser
 * reports an event.
 */
package cn.tordenix.android;

interface PanelListener {
    void onPanelEvent();
}
