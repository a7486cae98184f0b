/*
 * Full-screen layout that shows a web page with a spinner over it and lets the page's script drive
 * app launches and downloads. The constructor stacks a WebView and a ProgressBar, enables
 * JavaScript, registers JavaScriptCallBack under that same name and loads the URL. Script calls
 * come back into goBack, updateDownload and openAdPage. updateDownload keeps one AppDownloader per
 * id in downloaders, so repeat requests reuse it.
 */
package cn.tordenix.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class BoutiqueLayout extends RelativeLayout {
	public WebView webView;
	private String url;
	private int topOffset;
	private int leftOffset;
	public JavaScriptCallBack jsCallBack;
	Context context;
	Handler handler;
	/**
	 * AppDownloader instances created by updateDownload, searched by id in insertion order.
	 */
	ArrayList downloaders;
	ProgressBar progressBar;

	private final int webViewId = 11;
	private final int progressBarId = 12;

	static Logger logger = new Logger(BoutiqueLayout.class.getSimpleName());

	public BoutiqueLayout(Context context, String url, Handler handler) {
		super(context);
		this.url = url;
		this.context = context;
		this.handler = handler;
		downloaders = new ArrayList();
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Spinner position from screen size: on a 720 by 1280 screen the margins are (720 - 66) /
		// 2 = 327 and (1280 - 150) / 2 = 565.
		leftOffset = (dm.widthPixels - 66) / 2;
		topOffset = (dm.heightPixels - 150) / 2;

		webView = new WebView(context);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setId(webViewId);
		addView(webView, webViewParams);

		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.leftMargin = leftOffset;
		progressParams.topMargin = topOffset;
		progressBar.setId(progressBarId);
		addView(progressBar, progressParams);

		// Script must be on for the page to reach jsCallBack through addJavascriptInterface below.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.jsCallBack = new JavaScriptCallBack(this, this.webView);
		this.webView.addJavascriptInterface(this.jsCallBack,
				"JavaScriptCallBack");
		this.webView.setWebViewClient(new LayoutWebViewClient(this));
		this.webView.setWebChromeClient(new LayoutChromeClient(this));
		if (this.url != null && this.url.length() > 0) {
			if (!this.url.regionMatches(true, 0, "http://", 0, 7) && !this.url.regionMatches(true, 0, "https://", 0, 8))
				this.url = ("http://" + this.url);
			this.webView.loadUrl(this.url);
		}
	}

	/**
	 * A null name gives false. Otherwise the lookup also counts packages flagged as uninstalled,
	 * and NameNotFoundException means not installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;
		if (packageName != null) {
			PackageManager packageManager = context.getPackageManager();
			try {
				packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return installed;
	}

	/**
	 * Does nothing when the layout got no URL. Steps back in the page's history while possible,
	 * and at the start of history sends message 1 to the host handler, if there is one.
	 */
	public final void goBack() {
		if (this.url == null)
			return;
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			Message msg = new Message();
			msg.what = 1;
			if (this.handler != null)
				this.handler.sendMessage(msg);
		}
	}

	/**
	 * The first downloader with a matching id restarts with the new name and keeps its original
	 * URL. Otherwise a new one is made, started and then added.
	 */
	public final void updateDownload(int id, String strUrl, String strName) {
		int count = downloaders.size();
		for (int i = 0; i < count; i++) {
			AppDownloader downloader = (AppDownloader) downloaders.get(i);
			if (downloader.getId() == id) {
				downloader.startDownload(strName);
				return;
			}
		}
		AppDownloader downloader = new AppDownloader(context);
		downloader.init(id, strUrl, strName);
		downloader.startDownload(strName);
		downloaders.add(downloader);
	}

	/**
	 * Opens the given string in TordenixAdActivity under the WebUrl extra.
	 */
	public final void openAdPage(String strUrl) {
		Intent intent = new Intent(context, TordenixAdActivity.class);
		intent.putExtra("WebUrl", strUrl);
		context.startActivity(intent);
	}
}
