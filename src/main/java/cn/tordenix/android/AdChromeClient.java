/*
 * A WebChromeClient that keeps a reference to its AdDownloader and ignores page progress updates.
 */
package cn.tordenix.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdChromeClient extends WebChromeClient {
    
    final AdDownloader owner;

    AdChromeClient(AdDownloader adDownloader) {
        owner = adDownloader;
    }

    @Override
    public final void onProgressChanged(WebView webview, int newProgress) {
    }
}
