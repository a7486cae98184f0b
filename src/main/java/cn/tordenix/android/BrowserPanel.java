/*
 * Full-size layout holding a BrowserToolbar header and a BrowserView that loads the given URL
 * string. The browser is placed above the header, whose id is set first so the rule can refer to
 * it. The browser's finish event goes through PanelCallback to the listener set with setListener;
 * until a listener is set, the event is dropped.
 */
package cn.tordenix.android;

import android.content.Context;
import android.widget.RelativeLayout;

public final class BrowserPanel extends RelativeLayout {
    public BrowserView browser;

    public BrowserToolbar header;

    private final int headerId = 111;

    PanelListener listener;

    public BrowserPanel(Context c, String url) {
        super(c);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        header = new BrowserToolbar(c);
        browser = new BrowserView(c, url, this);

        header.setId(headerId);

        LayoutParams browserParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The rule refers to the header by id 111, so the header's id must be set before layout.
        // The browser then fills the space above it.
        browserParams.addRule(RelativeLayout.ABOVE, headerId);
        browser.setLayoutParams(browserParams);

        // The browser's event reaches this panel's listener field. The field is read when the
        // event fires, so setListener can be called after construction.
        browser.setCallback(new PanelCallback(this));

        addView(header);
        addView(browser);
    }

    public final void setListener(PanelListener listener) {
        this.listener = listener;
    }
}
