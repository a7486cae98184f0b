package cn.tordenix.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hides the app wall's spinner once the page shows (past 20%), as BrowserChromeClient does for
 * the ad page; its default dialogs serve the wall's JavaScript alerts.
 */
final class LayoutChromeClient extends WebChromeClient {
	final BoutiqueLayout layout;

	LayoutChromeClient(BoutiqueLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// Progress up to 20 leaves the spinner showing.
		if (newProgress > 20)
			layout.progressBar.setVisibility(View.GONE);
	}
}
