package cn.tordenix.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavaScriptCallBack {
	final BoutiqueLayout layout;

	public JavaScriptCallBack(BoutiqueLayout paramBoutiqueLayout,
			WebView paramWebView) {
		this.layout = paramBoutiqueLayout;
	}

	@JavascriptInterface
	public void goBack() {
		this.layout.goBack();
	}

	@JavascriptInterface
	public boolean installApp(String strid) {
		// log text, built but not written anywhere
		String logMessage = "installApp" + strid;
		return BoutiqueLayout.isAppInstalled(this.layout.context, strid);
	}

	@JavascriptInterface
	public void openApp(int id, String strdown, String openApp, String strname) {
		// log text, built but not written anywhere
		String idMessage = "id:" + id;
		String downMessage = "strdown:" + strdown;
		String openMessage = "openApp:" + openApp;
		String nameMessage = "strname:" + strname;
		PackageManager pm = this.layout.context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(openApp);
		if (intent != null) {
			this.layout.context.startActivity(intent);
		} else {
			if (strdown.endsWith(".apk")) {
				this.layout.updateDownload(id, strdown, strname);
			} else {
				this.layout.openAdPage(strdown);
			}
		}
	}

}
