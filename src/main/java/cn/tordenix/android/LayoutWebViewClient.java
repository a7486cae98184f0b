package cn.tordenix.android;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the app wall's links inside its WebView and hides the spinner once a page ends or fails.
 */
final class LayoutWebViewClient extends WebViewClient {
	final BoutiqueLayout layout;

	LayoutWebViewClient(BoutiqueLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		layout.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link loads in this WebView; returning true keeps the system from opening it
		// elsewhere.
		view.loadUrl(url);
		return true;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// A failed load hides the spinner as well, so it never spins forever.
		layout.progressBar.setVisibility(View.GONE);
	}
}
