/*
 * Hides the owning BrowserView's spinner when a page finishes or fails; a failure also sets the
 * view's failed flag. Every link is loaded in the same WebView, and returning true stops the
 * system from handling it elsewhere.
 */
package cn.tordenix.android;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserViewClient extends WebViewClient {

    final BrowserView owner;

    BrowserViewClient(BrowserView view) {
        owner = view;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        BrowserView.logger.d("***WebView ok:" + url);
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.failed = true;
        owner.progressBar.setVisibility(View.GONE);
    }
}
