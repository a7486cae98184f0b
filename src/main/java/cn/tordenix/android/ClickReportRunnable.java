package cn.tordenix.android;

/**
 * Builds and sends one click report off the UI thread. Type 1 and type 2 differ only in the
 * reporter call, and other types send nothing.
 */
public final class ClickReportRunnable implements Runnable
{
    private final TordenixAdActivity activity;
    ClickReportRunnable(TordenixAdActivity activity,int type,String trackingUrl,String tag,String key,String sign)
    {
        this.activity = activity;
        this.type = type;
        this.trackingUrl = trackingUrl;
        this.adTag = tag;
        this.adKey = key;
        this.adSign = sign;
    }
    private int type;
    private String trackingUrl = null;
    private String adTag = null;
    private String adKey = null;
    private String adSign = null;
    @Override
    public final void run()
    {
        AdConfig config = new AdConfig(activity.self);
        // No report is sent once the back-pressed flag is set. Sending one sets sPostClicked.
        if (type == 1 && TordenixAdActivity.sBackPressed == false)
        {
            TordenixAdActivity.sPostClicked = true;
            StatsReporter sReporter = new StatsReporter();
            TokenGenerator tokenGenerator = TokenGenerator.getInstance();
            // Seconds since the epoch minus the generator's stored value, which matches the offset
            // the token is built from.
            long timestamp = System.currentTimeMillis()/1000 - tokenGenerator.getTimeOffset();
            String validatetoken = tokenGenerator.buildToken(timestamp);
            String strPutURL = config.buildClickParams(trackingUrl, adTag, adSign, adKey, timestamp, validatetoken);
            sReporter.reportClick(strPutURL);
        }
        if (type == 2 && TordenixAdActivity.sBackPressed == false)
        {
            TordenixAdActivity.sPostClicked = true;
            StatsReporter sReporter = new StatsReporter();
            TokenGenerator tokenGenerator = TokenGenerator.getInstance();
            long timestamp = System.currentTimeMillis()/1000 - tokenGenerator.getTimeOffset();
            String validatetoken = tokenGenerator.buildToken(timestamp);
            String strPutURL = config.buildClickParams(trackingUrl, adTag, adSign, adKey, timestamp, validatetoken);
            sReporter.reportClickAlt(strPutURL);
        }
    }
}
