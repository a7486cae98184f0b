/*
 * Drives one in-screen ad from request to click. requestAd checks connectivity and sends the ad
 * request through ApiClient, and its AdResultListener passes the reply to parseFilters. That
 * static parser writes shared AdConfig and TokenGenerator settings and initialises adDownloader,
 * handing it messageHandler. AdMessageHandler then builds the views and reports LOADOK or
 * LOADERROR through sendMessage to the caller's resultHandler. show must follow a successful load:
 * it makes the downloader's views visible and schedules the close-button and show-report tasks.
 * handleClick acts once until hideBanner resets it, and dismiss cancels the pending tasks and
 * hides the views.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdController {

    /**
     * Shared with AdResultListener, which logs received replies through this logger.
     */
    static Logger logger;
    public static int loadCount;
    public static int errorCount;
    /**
     * Static, so each new controller overwrites it. parseFilters, AdMessageHandler and every later
     * request or report use the code of the most recently constructed controller.
     */
    public static String adCode;
    Activity activity;
    AdConfig requestBuilder;
    InScreenAdLayout container;
    /**
     * Created by AdMessageHandler on the first loaded message. handleClick brings it to the front
     * and shows it, and hideBanner hides it again; before a load completes it is null.
     */
    public LogoView adPanel;
    ApiClient apiClient;
    StatsReporter reporter;
    boolean shown;
    
    /**
     * 加载超时处理器
     */
    private Handler timeoutHandler;

    /**
     * 加载超时线程任务
     */
    private NetworkDelayRunnable timeoutTask;

    /**
     * 显示关闭按钮的线程任务
     */
    private ShowViewRunnable closeButtonTask;

    /**
     * 显示关闭按钮的处理器
     */
    private Handler closeButtonHandler;

    /**
     * 隐藏点击遮罩的线程任务
     */
    private ReloadAdRunnable hidePanelTask;
    
    /**
     * 隐藏点击遮罩的处理器
     */
    private Handler hidePanelHandler;
    
    /**
     * 广告展示上报处理器
     */
    private Handler showReportHandler;
    
    /**
     * 广告展示上报线程任务
     */
    private AdFetchRunnable showReportTask;
    
    /**
     * Created once here and re-initialised by parseFilters for each accepted ad record.
     */
    AdDownloader adDownloader;
    
    /**
     * 全屏广告关闭按钮
     */
    ImageButton closeButton;
    
    /**
     * 消息传递器，包括广告展示，关闭等一系列广告消息
     */
    public Handler resultHandler;
    public Handler messageHandler;
    private final int closeId;
    private final int bannerId;
    private boolean paused;
    private boolean destroyed;
    private boolean loaded;
    /**
     * Makes handleClick act only on the first click; later clicks are ignored until hideBanner
     * clears the flag.
     */
    private boolean clickHandled;
    private ProgressBar loadingBar;
    /**
     * The defaults of 300 by 250 stay in effect only until a valid filter header replaces both
     * values with sizes derived from header field 3.
     */
    public int bannerWidth;
    public int bannerHeight;

    private int currentFlags;
    private int defaultFlags;
    private static int showFlags;
    private static int hideFlags;

    /**
     * The delay before the load timeout task runs, in milliseconds; the static block sets 10000,
     * which is 10 seconds.
     */
    private static int timeoutMs;
    public int retryCount;
    public long startTime;
    public boolean isActive;
    public boolean started;
    private boolean fullscreen;
    private boolean forceLoad;

    AdController(Context context, InScreenAdLayout container, Handler handler, String adCode, boolean fullScreen) {
        closeId = 6;
        bannerId = 7;
        paused = false;
        destroyed = false;
        loaded = false;
        clickHandled = false;
        bannerWidth = 300;
        bannerHeight = 250;
        currentFlags = 0;
        defaultFlags = 0;
        shown = false;
        retryCount = 0;
        startTime = 0;
        isActive = false;
        started = false;
        fullscreen = false;
        forceLoad = false;
        // Every Handler field binds to the Looper of the thread that constructs the controller.
        // The controller must therefore be built on a thread that has a Looper, normally the UI
        // thread, and all posted tasks and messages run there.
        messageHandler = new AdMessageHandler(this);

        // The context must be an Activity, or this cast throws ClassCastException. The activity is
        // later used for views, assets, intents and startActivityForResult.
        activity = (Activity) context;
        fullscreen = fullScreen;
        this.container = container;
        currentFlags = hideFlags;
        defaultFlags = showFlags;
        resultHandler = handler;
        // Writes the static field, so an earlier controller's code is replaced for all instances.
        AdController.adCode = adCode;
        requestBuilder = new AdConfig(activity);
        apiClient = new ApiClient();
        reporter = new StatsReporter();
        timeoutHandler = new Handler();
        timeoutTask = new NetworkDelayRunnable(this);

        closeButtonTask = new ShowViewRunnable(this);
        closeButtonHandler = new Handler();

        hidePanelTask = new ReloadAdRunnable(this);
        hidePanelHandler = new Handler();
        
        showReportTask = new AdFetchRunnable(this);
        showReportHandler = new Handler();
        adDownloader = new AdDownloader();
    }

    /**
     * Returns null when the asset cannot be opened. Callers treat null as "asset missing":
     * AdMessageHandler then falls back to a system icon, and handleClick opens the system browser
     * instead of the in-app activity.
     */
    static Drawable loadDrawable(Context context, String fileName) {
        Bitmap bitmap = null;
        BitmapDrawable icon = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            icon = new BitmapDrawable(bitmap);
        } catch (IOException exception) {
            logger.d("Assert" + fileName + "Error");
        }
        return icon;
    }

    static {
        // The logger and the constants are set in the static initialiser, so the static
        // parseFilters and loadDrawable can use them before any instance exists.
        logger = new Logger(AdController.class.getSimpleName());

        showFlags = 393216;
        hideFlags = 458752;
        timeoutMs = 10000;
    }

    /**
     * 解析参数配置信息
     * @return 是否解析成功
     */
    static boolean parseFilters(AdController controller, String filter) {

        // The filter is a comma-separated list. The first segment is a '|' header, and each later
        // segment is one ad record, so a filter with fewer than two segments returns false at
        // once. The two flags are tracked separately. An invalid header does not stop the records
        // from being parsed and initialising adDownloader, but it still makes the method return
        // false.
        boolean headerValid = true;
        boolean adValid = true;
        String filters[] = filter.split(",");
        if (filters.length > 1) {
            for (int i = 0; i < filters.length; i++) {
                if (0 == i) {
                    String fs[] = filters[0].split("\\|");
                    // The header needs at least 10 fields. Field 7 is never read, and fields 10
                    // and 11 are optional.
                    if (fs.length < 10) {
                        headerValid = false;
                    } else {
                        AdConfig.inSFillRateUrl = fs[0];
                        AdConfig.clickAltUrl = fs[1];
                        AdConfig.showAltUrl = fs[2];
                        // Field 3 supplies both dimensions, one parsed as width and one as height.
                        // Both are written before the integer checks, so they change even when a
                        // later header field is invalid.
                        controller.bannerWidth = InScreenAdLayout.dpToPx(controller.activity, InScreenAdLayout.parseWidth(fs[3]));
                        controller.bannerHeight = InScreenAdLayout.dpToPx(controller.activity, InScreenAdLayout.parseHeight(fs[3]));
                        if (!isInteger(fs[4])) {
                            headerValid = false;
                        } else {
                            // Only the value 1 enables the setting; 0 or any other integer
                            // disables it. Fields 5 and 6 follow the same rule.
                            AdConfig.inSFillRateEnabled = 1 == Integer.parseInt(fs[4]);
                            if (!isInteger(fs[5])) {
                                headerValid = false;
                            } else {
                                AdConfig.clickPost = 1 == Integer.parseInt(fs[5]);
                                if (!isInteger(fs[6])) {
                                    headerValid = false;
                                } else {
                                    AdConfig.inSReportPriority1Show = 1 == Integer.parseInt(fs[6]);
                                    // Field 8 is optional: a non-integer leaves downTypeEnabled at
                                    // its previous value. Field 9 is copied without any check.
                                    if (isInteger(fs[8])) {
                                        AdConfig.downTypeEnabled = 1 == Integer.parseInt(fs[8]);
                                    }
                                    AdConfig.downTypeUrl = fs[9];
                                    if (fs.length >= 11) {
                                        // Characters 2 to 15 of field 10 become the token seed. A
                                        // field shorter than 16 characters makes substring throw
                                        // StringIndexOutOfBoundsException.
                                        String seed = fs[10].substring(2, 16);
                                        TokenGenerator.getInstance().setSeed(seed);
                                    }
                                    if ((fs.length >= 12) && isInteger(fs[11])) {
                                        // Field 11 is treated as server time in seconds, and the
                                        // offset is local minus server time. For example, a local
                                        // time of 1000 s and a server time of 990 give an offset
                                        // of 10. handleClick later subtracts this offset to get
                                        // 990 again.
                                        long timeOffset = System.currentTimeMillis() / 1000 - (Integer.parseInt(fs[11]));
                                        TokenGenerator.getInstance().setTimeOffset(timeOffset);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Defaults are reset for every record, so a value from one record never
                    // carries over to the next.
                    int reportTimeDefault = 15;
                    int weight = 0;
                    int postTime = 15;
                    int playTime = 0;
                    boolean showNotification = false;
                    boolean showToast = false;

                    // An ad record needs 14 fields. Priority must be 1 or 2, and urlType must be 1
                    // or 2. A non-integer priority, type or urlType skips the record via continue.
                    String fs[] = filters[i].split("\\|");
                    logger.d("FilterAdT Length:" + fs.length);
                    // A short record or a priority other than 1 or 2 only clears adValid; the
                    // record is skipped just like the ones that use continue.
                    if (fs.length >= 14) {
                        String title = fs[0];
                        String adTid = fs[1];

                        int priority = 0;
                        int type = 0;
                        int urlType = 0;
                        if (!isInteger(fs[2])) {
                            adValid = false;
                            continue;
                        }

                        priority = Integer.parseInt(fs[2]);
                        if ((priority == 1) || (priority == 2)) {
                            if (!isInteger(fs[3])) {
                                adValid = false;
                                continue;
                            }
                            type = Integer.parseInt(fs[3]);
                            if (!isInteger(fs[4])) {
                                adValid = false;
                                continue;
                            }
                            urlType = Integer.parseInt(fs[4]);
                            if ((urlType != 1) && (urlType != 2)) {
                                adValid = false;
                                continue;
                            }

                            String adUrl = fs[5];
                            String clickUrl = fs[6];
                            // Fields 7 to 11 are optional numbers; non-integers keep the defaults.
                            // reportTime falls back to fs[7], or 15 when that is also absent.
                            if (isInteger(fs[7])) {
                                reportTimeDefault = Integer.parseInt(fs[7]);
                            }
                            if (isInteger(fs[8])) {
                                postTime = Integer.parseInt(fs[8]);
                            }
                            if (isInteger(fs[9])) {
                                playTime = Integer.parseInt(fs[9]);
                            }
                            int reportTime = isInteger(fs[10]) ? Integer.parseInt(fs[10]) : reportTimeDefault;
                            if (isInteger(fs[11])) {
                                weight = Integer.parseInt(fs[11]);
                            }

                            String statuses = fs[12];
                            if (statuses != null) {
                                // A '_'-separated list of type ids. The download notification or
                                // toast is enabled when it contains this device's ad type id.
                                showNotification = listContains(statuses, controller.requestBuilder.getCode(1));
                            }

                            statuses = fs[13];
                            if (statuses != null) {
                                showToast = listContains(statuses, controller.requestBuilder.getCode(1));
                            }

                            // Each valid record re-initialises the same adDownloader, so the last
                            // valid record wins.
                            controller.adDownloader.init(controller.activity, adCode, type, adUrl, clickUrl, priority, urlType,
                                    controller.messageHandler, controller.bannerWidth, controller.bannerHeight, weight,
                                    reportTime, postTime, playTime, adTid, title, showNotification, showToast, 0, false);
                            // Only the last ad entry decides the result
                            adValid = true;
                        } else {
                            adValid = false;
                        }
                    } else {
                        adValid = false;
                    }

                }
            }
        } else {
            return false;
        }
        logger.d("FilterString bFilterUrl=" + headerValid + "bFilterAdT=" + adValid);
        return headerValid && adValid;
    }

    /**
     * Splits on '_', skips entries that are not integers, and stops at the first match. For
     * example, "3_x_7" with num 7 gives true, and an empty string gives false.
     */
    private static boolean listContains(String s, int num) {
        boolean ret = false;
        String seStr[] = s.split("_");
        for (int i = 0; i < seStr.length; i++) {
            if (isInteger(seStr[i])) {
                if (num == Integer.parseInt(seStr[i])) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Any exception from parseInt counts as false. That covers null, empty text, decimals and
     * values beyond the int range such as "2147483648". A leading '+' or '-' is accepted.
     */
    static boolean isInteger(String value) {
        boolean ret = false;
        try {
            Integer.parseInt(value);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 设置广告显示消息
     */
    public final void show()
    {
        // Out-of-range playTime values (outside 0 to 9) fall back to 3. The close-button task
        // fires playTime seconds after show, so 3 gives 3000 ms.
        adDownloader.playTime = adDownloader.playTime >= 0 && adDownloader.playTime < 10 ? adDownloader.playTime : 3;
        // For example, playTime 3 gives 3000 ms before the close-button task runs. startTime is
        // recorded here so that handleClick can measure click time from the moment the ad is
        // shown.
        long closeButtonDelay = adDownloader.playTime * 1000;
        startTime = System.currentTimeMillis();
        closeButtonHandler.postDelayed(closeButtonTask, closeButtonDelay);
        // reportTime is in seconds. For example, 15 schedules the show-report task after 15000 ms.
        // dismiss cancels it if the ad is closed first.
        long showReportDelay = adDownloader.reportTime * 1000;
        if (showReportHandler != null)
        {
            logger.d("postPutShowDelayed:" + showReportDelay);
        }
        
        // Runs unconditionally, although the line above checks showReportHandler for null.
        showReportHandler.postDelayed(showReportTask, showReportDelay);
        shown = true;
        if (loadingBar != null)
        {
            loadingBar.setVisibility(View.GONE);
        }
        
        // The downloader's views must already exist, which AdMessageHandler arranges on a
        // successful load. Calling show earlier throws NullPointerException.
        adDownloader.getView().setVisibility(View.VISIBLE);
        adDownloader.getLogoView().setVisibility(View.VISIBLE);
    }

    /**
     * 向结果处理器发送广告回调消息，info 非空时以 "data" 附带
     * @param msgCode 消息类型
     * @param info 附带信息
     */
    public final void sendMessage(int msgCode, String info) {
        Message msg = new Message();
        msg.what = msgCode;
        // A null or empty info sends the message without a data bundle. A null resultHandler drops
        // the message silently.
        if(!"".equals(info) && (info != null))
        {
            Bundle bundle = new Bundle();
            bundle.putString("data", info);
            msg.setData(bundle);
        }
        if (resultHandler != null)
        {
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * 处理插屏广告点击事件
     * @param position 广告点击位置
     */
    public final void handleClick(String position) {
        // Only the first click after hideBanner is processed. The mask panel is shown on top of
        // the ad, and a task is posted to run 2 s later.
        if (!clickHandled) {
            clickHandled = true;
            adPanel.bringToFront();
            adPanel.setVisibility(View.VISIBLE);
            // The hide-panel task runs 2 s after the click.
            hidePanelHandler.postDelayed(hidePanelTask, 2000);
            // The cast applies to the millisecond difference before the division, so the result is
            // whole seconds. For example, a click 4500 ms after show gives 4.
            int actionTime = (int) (System.currentTimeMillis() - startTime) / 1000;
            // urlType 1 opens the click URL. Any other value, which parseFilters limits to 2,
            // starts the download instead.
            if (adDownloader.getUrlType() == 1) {
                BrowserView.active = true;
                TordenixAdActivity.sPostClicked = false;
                TordenixAdActivity.sBackPressed = false;
                int isPost = 1;
                // isPost is 0 only when click posting is off and the ad has priority 2. The same
                // condition decides below whether reportClickAlt is sent.
                if (!AdConfig.clickPost && adDownloader.priority == 2) {
                    isPost = 0;
                    BrowserView.active = false;
                }

                // If building the JSON fails, jsonData stays null and is still passed as the
                // WebUrl extra.
                String jsonData = null;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("Code", adCode);
                    obj.put("IsPost", isPost);
                    obj.put("Url", adDownloader.clickUrl);
                    obj.put("AdTID", adDownloader.adTid);
                    obj.put("ClickTime", actionTime);
                    obj.put("ClickPI", position);
                    obj.put("PostTime", adDownloader.postTime);
                    obj.put("Type", 2);
                    jsonData = obj.toString();
                } catch (JSONException exception) {
                    logger.d("Json Error:" + exception.toString());
                }

                // If the back-button asset is missing, the URL opens in the system browser.
                // Otherwise it opens in TordenixAdActivity with the JSON extra.
                if (null == loadDrawable(activity, "btn_goback_press.png")) {
                    String fileName = adDownloader.clickUrl;
                    if (fileName == null) {
                        Uri uri = Uri.parse("http://www.adsdk.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } else {
                        if (fileName.length() > 7) {
                            if (!fileName.regionMatches(true, 0, "http://", 0, 7) && !fileName.regionMatches(true, 0, "https://", 0, 8)) {
                                fileName = "http://" + fileName;
                            }
                            Uri uri = Uri.parse(fileName);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        } else {
                            Uri uri = Uri.parse("http://www.adsdk.example");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    }

                    if (AdConfig.clickPost || (adDownloader.priority != 2)) {
                        TokenGenerator gen = TokenGenerator.getInstance();
                        // The timestamp is local seconds minus the offset from header field 11, so
                        // it follows server time. The token is built from that timestamp and from
                        // the seed set by parseFilters.
                        long timestamp = System.currentTimeMillis() / 1000 - gen.getTimeOffset();
                        String signStr = gen.buildToken(timestamp);
                        reporter.reportClickAlt(requestBuilder.buildClickParams(adCode, adDownloader.adTid, ""
                                + actionTime, position, timestamp, signStr));
                    }
                } else {
                    // Opens the in-app browser activity with request code 0. On this path no click
                    // report is sent from here.
                    Intent intent = new Intent(activity, TordenixAdActivity.class);
                    intent.putExtra("WebUrl", jsonData);
                    activity.startActivityForResult(intent, 0);
                }
            } else {
                // Download ads report the click right after the download starts, under the same
                // clickPost and priority condition.
                adDownloader.startDownload();
                if (AdConfig.clickPost || (adDownloader.priority != 2)) {
                    TokenGenerator gen = TokenGenerator.getInstance();
                    long timestamp = System.currentTimeMillis() / 1000 - gen.getTimeOffset();
                    String signStr = gen.buildToken(timestamp);
                    reporter.reportClickAlt(requestBuilder.buildClickParams(adCode, adDownloader.adTid, ""
                            + actionTime, position, timestamp, signStr));
                }
            }
        }
    }

    /**
     * 广告请求
     * @param force 是否强制加载
     */
    public final void requestAd(boolean force) {
        forceLoad = force;
        boolean networkConnected = false;
        
        // A missing ConnectivityManager or a null active network is treated as offline. Then the
        // container is hidden and only INSCREEN_STATUS_NONET is sent; no request is made.
        ConnectivityManager connectmanager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectmanager != null)
        {
            NetworkInfo info = connectmanager.getActiveNetworkInfo();
            if (info != null)
            {
                networkConnected = info.isConnected();
            }
        }

        if (!networkConnected)
        {
            container.setVisibility(View.GONE);
            sendMessage(TordenixInScreenAd.INSCREEN_STATUS_NONET, "");
        }
        else
        {
            if (!fullscreen)
            {
                // Timeout and spinner apply only in non-fullscreen mode. The spinner is centred.
                timeoutHandler.postDelayed(timeoutTask, timeoutMs);
                // Each call adds a new ProgressBar to the container. loadingBar refers only to the
                // newest one, which show and dismiss later hide.
                loadingBar = new ProgressBar(activity);
                RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpLoading.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                lpLoading.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                container.addView(loadingBar, lpLoading);
            }

            if (apiClient != null) {
                // The server address comes from ApiClient and the query from
                // AdConfig.buildAdRequest with the static adCode. The reply goes to an
                // AdResultListener bound to this controller.
                String server = apiClient.decodeSecondValue();
                String url = requestBuilder.buildAdRequest(adCode);
                apiClient.sendRequest(server, url);
                apiClient.setListener(new AdResultListener(this));
            }

        }
    }
    
    /**
     * 隐藏插屏广告
     */
    public final void hideBanner()
    {
        // Clearing clickHandled lets handleClick process the next click. adPanel is null until a
        // load succeeds, so the check is needed.
        if (adPanel != null)
        {
            adPanel.setVisibility(View.GONE);
        }
        clickHandled = false;
    }
    
    /**
     * 取消显示广告
     */
    public final void dismiss()
    {
        // Cancels the pending show-report, close-button and timeout tasks, then hides the spinner,
        // the close button and the downloader's views. Every view reference is checked first
        // because dismiss may run before any load has completed.
        if (showReportHandler != null)
        {
            showReportHandler.removeCallbacks(showReportTask);
        }
        closeButtonHandler.removeCallbacks(closeButtonTask);
        if (timeoutHandler != null)
        {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        
        if (loadingBar != null)
        {
            loadingBar.setVisibility(View.GONE);
        }
        if (closeButton != null)
        {
            closeButton.setVisibility(View.GONE);
        }
        
        if (adDownloader != null)
        {
            if (adDownloader.getView() != null)
            {
                adDownloader.getView().setVisibility(View.GONE);
            }
            if (adDownloader.getLogoView() != null)
            {
                adDownloader.getLogoView().setVisibility(View.GONE);
            }
        }
    }
}
