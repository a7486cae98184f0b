/*
 * Bridge whose methods page script calls through the JavaScriptCallBack interface of a
 * BoutiqueLayout; each one forwards to that layout or to its context.
 */
package cn.tordenix.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavaScriptCallBack {
	final BoutiqueLayout layout;

	public JavaScriptCallBack(BoutiqueLayout layout,
			WebView webView) {
		this.layout = layout;
	}

	@JavascriptInterface
	public void goBack() {
		this.layout.goBack();
	}

	/**
	 * Installs nothing: it returns BoutiqueLayout.isAppInstalled for the given package name.
	 */
	@JavascriptInterface
	public boolean installApp(String packageName) {
		return BoutiqueLayout.isAppInstalled(this.layout.context, packageName);
	}

	/**
	 * An installed package is launched directly. Otherwise a URL ending in .apk is downloaded
	 * under id with appName as the title, and any other URL opens in TordenixAdActivity.
	 */
	@JavascriptInterface
	public void openApp(int id, String downloadUrl, String packageName, String appName) {
		PackageManager pm = this.layout.context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			this.layout.context.startActivity(intent);
		} else {
			if (downloadUrl.endsWith(".apk")) {
				this.layout.updateDownload(id, downloadUrl, appName);
			} else {
				this.layout.openAdPage(downloadUrl);
			}
		}
	}

}
