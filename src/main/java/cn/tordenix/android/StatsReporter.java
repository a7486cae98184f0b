/*
 * Sends statistics reports through one shared ApiClient. Each report goes to a URL read from
 * AdConfig at call time, carries the caller's params string, and then gets a listener for its
 * report type. Fill-rate, second fill-rate and download-type reports go out only when their
 * AdConfig flag is on; show and click reports always go out. Because the client is shared, each
 * call replaces the listener set by the previous one.
 */
package cn.tordenix.android;

public final class StatsReporter {
    static Logger log = new Logger(ApiClient.class.getSimpleName());
    ApiClient client = new ApiClient();

    public final void reportFillRate(String params) {
        if(AdConfig.fillRateEnabled) {
            String url = AdConfig.fillRateUrl;
            if(client != null) {
                this.client.sendRequest(url, params);
                this.client.setListener(new FillRateCallback(this));
            }
        }
    }

    public final void reportInSFillRate(String params) {
        if(AdConfig.inSFillRateEnabled) {
            String url = AdConfig.inSFillRateUrl;
            if(client != null) {
                this.client.sendRequest(url, params);
                this.client.setListener(new InSFillRateCallback(this));
            }
        }
    }

    public final void reportShow(String params) {
        String url = AdConfig.showUrl;
        if(client != null) {
            this.client.sendRequest(url, params);
            this.client.setListener(new ShowCallback(this));
        }

    }

    public final void reportShowAlt(String params) {
        String url = AdConfig.showAltUrl;
        if(client != null) {
            this.client.sendRequest(url, params);
            this.client.setListener(new ShowAltCallback(this));
        }

    }

    public final void reportClick(String params) {
        String url = AdConfig.clickUrl;
        if(client != null) {
            this.client.sendRequest(url, params);
            this.client.setListener(new ClickCallback(this));
        }
    }

    public final void reportClickAlt(String params) {
        String url = AdConfig.clickAltUrl;
        if(client != null) {
            this.client.sendRequest(url, params);
            this.client.setListener(new ClickAltCallback(this));
        }
    }

    public final void reportDownType(String params) {
        String url = AdConfig.downTypeUrl;
        // The flag is checked together with the null test here, rather than before it as in the
        // fill-rate methods; the effect is the same.
        if(this.client != null && AdConfig.downTypeEnabled) {
            this.client.sendRequest(url, params);
            this.client.setListener(new DownTypeCallback(this));
        }
    }
}
