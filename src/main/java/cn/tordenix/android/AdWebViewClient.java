/*
 * Follows the ad page's loading for an AdDownloader. A page finish is reported as message 2 only
 * while the downloader is in state 1 and not yet loaded. An error forces state 3 and sends message
 * 3. Every link is loaded inside the same WebView.
 */
package cn.tordenix.android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    
    final AdDownloader owner;
    
    AdWebViewClient(AdDownloader adDownloader) {
        owner = adDownloader;
    }

    @Override
    public final void onPageFinished(WebView webview, String url) {
        if (owner.state != 3 && !owner.loaded && owner.state == 1) {
            AdDownloader.logger.d("WebView Finished:" + url);
            owner.sendLoadMessage(2);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Returning true after loading the URL keeps navigation in this WebView instead of handing
        // it to another app.
        webview.loadUrl(url);
        return true;
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        AdDownloader.logger.d("WebView Error:" + owner.adUrl);
        // The field is set before sendLoadMessage so that a later onPageFinished sees state 3
        // and is ignored.
        owner.state = 3;
        owner.sendLoadMessage(3);
    }

    @Override
    public final void onPageStarted(WebView webview, String urlString, Bitmap icon) {
        super.onPageStarted(webview, urlString, icon);
    }
}
