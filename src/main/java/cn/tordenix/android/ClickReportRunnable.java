/*
 * Sends one ad-click report. It builds click parameters from the ad fields, a server-corrected
 * timestamp and a token built from that timestamp, then hands them to a new StatsReporter. Type 1
 * goes through reportClick and type 2 through reportClickAlt; any other type sends nothing. Both
 * paths depend on the static TordenixAdActivity flags.
 */
package cn.tordenix.android;

public final class ClickReportRunnable implements Runnable
{
    private final TordenixAdActivity activity;
    ClickReportRunnable(TordenixAdActivity activity,int type,String adCode,String adTid,String clickPI,String clickTime)
    {
        this.activity = activity;
        this.type = type;
        this.adCode = adCode;
        this.adTid = adTid;
        this.clickPI = clickPI;
        this.clickTime = clickTime;
    }
    private int type;
    private String adCode = null;
    private String adTid = null;
    private String clickPI = null;
    private String clickTime = null;
    @Override
    public final void run()
    {
        // An AdConfig is created on every run, even when no report is sent.
        AdConfig config = new AdConfig(activity);
        // sBackPressed is read when run executes, not when the runnable is built, so a back press
        // before then suppresses the report.
        if (type == 1 && TordenixAdActivity.sBackPressed == false)
        {
            // The shared flag is set before the report is sent.
            TordenixAdActivity.sPostClicked = true;
            StatsReporter sReporter = new StatsReporter();
            TokenGenerator tokenGenerator = TokenGenerator.getInstance();
            // Seconds since the epoch minus the generator's offset; for example, 1700 seconds now
            // with an offset of 5 gives 995.
            long timestamp = System.currentTimeMillis()/1000 - tokenGenerator.getTimeOffset();
            // The token is built from the same timestamp that goes into the parameters, so the two
            // stay paired.
            String validatetoken = tokenGenerator.buildToken(timestamp);
            sReporter.reportClick(config.buildClickParams(adCode, adTid, clickTime, clickPI, timestamp, validatetoken));
        }
        if (type == 2 && TordenixAdActivity.sBackPressed == false)
        {
            TordenixAdActivity.sPostClicked = true;
            StatsReporter sReporter = new StatsReporter();
            TokenGenerator tokenGenerator = TokenGenerator.getInstance();
            long timestamp = System.currentTimeMillis()/1000 - tokenGenerator.getTimeOffset();
            String validatetoken = tokenGenerator.buildToken(timestamp);
            sReporter.reportClickAlt(config.buildClickParams(adCode, adTid, clickTime, clickPI, timestamp, validatetoken));
        }
    }
}
