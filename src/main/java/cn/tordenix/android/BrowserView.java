/*
 * WebView wrapper with a spinner that draws on top. The constructor either parses a '|' record or
 * uses the whole string as the URL, then loads it. BrowserViewClient and BrowserChromeClient hide
 * the spinner and update the parent panel's toolbar. The navigation methods go through the WebView
 * only when a URL is set.
 */
package cn.tordenix.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class BrowserView extends RelativeLayout {

    static Logger logger;

    static {
        logger = new Logger(BrowserView.class.getSimpleName());
    }

    private String url;
    private String title;
    private String label;
    private int adType;
    private int interval;
    private int mode;
    private boolean hasParams;
    private final int webViewId = 11;
    private final int progressId = 12;
    private int leftOffset;
    private int topOffset;
    public WebView webView;
    BrowserPanel parent;
    /**
     * Set by BrowserViewClient when a load error occurs.
     */
    boolean failed;
    /**
     * Static and shared by all instances. AdController.handleClick sets it before opening the
     * in-app browser and clears it for priority-2 ads when click posting is off.
     */
    public static boolean active;

    private BrowserCallback callback;

    ProgressBar progressBar;

    public BrowserView(Context context, String uri, BrowserPanel parent) {
        super(context);

        mode = 0;
        hasParams = false;
        this.parent = parent;
        // More than four parts are read as url, title, ad type, label, mode and an optional
        // interval. For example, "a|b|3|c|1" gives url "a", adType 3 and mode 1. Numeric fields
        // are set only when AdRotator.isNumeric accepts them. A string with four or fewer parts is
        // used whole as the URL.
        String[] items = uri.split("\\|");

        if (items.length > 4) {
            url = items[0];
            title = items[1];
            if (AdRotator.isNumeric(items[2])) {
                adType = Integer.parseInt(items[2]);
            }

            label = items[3];
            if (AdRotator.isNumeric(items[4])) {
                mode = Integer.parseInt(items[4]);
            }

            if (items.length > 5 && AdRotator.isNumeric(items[5])) {
                interval = Integer.parseInt(items[5]);
            }

            hasParams = true;
        } else {
            url = uri;
            hasParams = false;
        }

        failed = false;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Centre the progress bar on the screen
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 pixel screen gives left 507 and top 885. These margins place
        // the spinner near the centre of the screen.
        leftOffset = (metrics.widthPixels - 66) / 2;
        topOffset = (metrics.heightPixels - 150) / 2;

        webView = new WebView(context);
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setId(webViewId);
        addView(webView, webViewParams);

        progressBar = new ProgressBar(context);
        // The bar is added after the WebView so that it draws on top.
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.leftMargin = leftOffset;
        progressParams.topMargin = topOffset;
        progressBar.setId(progressId);
        addView(progressBar, progressParams);

        // JavaScript is enabled, and the default cache mode is used.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        BrowserViewClient viewClient = new BrowserViewClient(this);
        webView.setWebViewClient(viewClient);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        // A null or empty URL skips loading; a URL without an http or https scheme gets http://.
        // With a null URL goBack, goForward and reload do nothing, because they check the same field.
        if (url != null && url.length() > 0) {
            if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
    }

    public final void setCallback(BrowserCallback callback) {
        this.callback = callback;
    }

    public final void goBack() {
        if (url != null) {
            webView.goBack();
        }
    }

    public final void goForward() {
        if (url != null) {
            webView.goForward();
        }
    }

    public final void reload() {
        if (url != null) {
            webView.reload();
        }
    }

    /**
     * Does nothing until setCallback has been called.
     */
    public final void notifyFinished() {
        if (callback != null) {
            callback.onEvent();
        }
    }
}
