package cn.tordenix.android;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Toolbar stacked above a BrowserView that fills the remaining space.
 */
public final class BrowserPanel extends RelativeLayout {
    public BrowserView browser;

    public BrowserToolbar header;

    private final int panelId = 111;

    PanelListener listener;

    public BrowserPanel(Context c, String url) {
        super(c);

        LayoutParams psr = new LayoutParams(-1, -1);
        setLayoutParams(psr);

        // The header must exist before BrowserView is built, because its chrome client reads
        // parent.header.
        header = new BrowserToolbar(c);
        browser = new BrowserView(c, url, this);

        header.setId(panelId);

        LayoutParams psr_browser = new LayoutParams(-1, -1);
        // Rule 2 is ABOVE: the browser sits above the view with id 111, which is the header.
        psr_browser.addRule(2, panelId);
        browser.setLayoutParams(psr_browser);

        browser.setCallback(new PanelCallback(this));

        addView(header);
        addView(browser);
    }

    public final void setListener(PanelListener listener) {
        this.listener = listener;
    }
}
