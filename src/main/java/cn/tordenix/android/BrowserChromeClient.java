/*
 * Updates a BrowserView while its page loads. Once progress passes 20 percent, it hides the
 * spinner and enables the parent panel's back and next buttons to match the WebView's history.
 * Every progress value is logged.
 */
package cn.tordenix.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BrowserChromeClient extends WebChromeClient {
    final BrowserView owner;

    BrowserChromeClient(BrowserView view) {
        owner = view;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // At 20 percent or below only the log line runs. For example, 15 leaves the spinner
        // visible and the toolbar buttons unchanged.
        if (newProgress > 20) {
            owner.progressBar.setVisibility(View.GONE);
            if (view.canGoBack()) {
                owner.parent.header.setBackActive(true);
            } else {
                owner.parent.header.setBackActive(false);
            }
            if (view.canGoForward()) {
                owner.parent.header.setNextActive(true);
            } else {
                owner.parent.header.setNextActive(false);
            }
        }
        BrowserView.logger.d("***WebView Progress:" + newProgress);
    }
}
