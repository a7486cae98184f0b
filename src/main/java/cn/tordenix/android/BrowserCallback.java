/*
 * Callback that BrowserView.notifyFinished invokes; PanelCallback implements it for BrowserPanel.
 */
package cn.tordenix.android;

interface BrowserCallback {
    void onEvent();
}
