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

/**
 * Drives one in-screen ad: network check, request, config parsing, display timers, click handling
 * and result messages to the host handler.
 */
public class AdController {

    static Logger logger;
    public static int loadCount;
    public static int errorCount;
    /**
     * Static, so the most recently created controller's code applies to all instances.
     */
    public static String adCode;
    Activity activity;
    AdConfig requestBuilder;
    InScreenAdLayout container;
    public LogoView adPanel;
    ApiClient loader;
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
     * 广告关闭线程任务
     */
    private ShowViewRunnable hideTask;

    /**
     * 广告关闭处理器
     */
    private Handler hideHandler;

    /**
     * 广告最大化线程任务 
     */
    private ReloadAdRunnable bringFrontTask;
    
    /**
     * 广告最大化处理器
     */
    private Handler bringFrontHandler;
    
    /**
     * 广告显示处理器
     */
    private Handler showHandler;
    
    /**
     * 广告显示线程任务
     */
    private AdFetchRunnable showTask;
    
    AdDownloader engine;
    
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
    private boolean clickHandled;
    private ProgressBar loadingBar;
    public int bannerWidth;
    public int bannerHeight;

    private int currentFlags;
    private int defaultFlags;
    private static int showFlags;
    private static int hideFlags;

    private static int timeoutMs;
    public int retryCount;
    public long startTime;
    public boolean isActive;
    public boolean started;
    private boolean fullscreen;
    private boolean connected;

    /**
     * The context must be an Activity; the cast throws otherwise. Handlers are created here and
     * bind to the calling thread's Looper.
     */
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
        connected = false;
        messageHandler = new AdMessageHandler(this);

        activity = (Activity) context;
        fullscreen = fullScreen;
        this.container = container;
        currentFlags = hideFlags;
        defaultFlags = showFlags;
        resultHandler = handler;
        AdController.adCode = adCode;
        requestBuilder = new AdConfig(activity);
        loader = new ApiClient();
        reporter = new StatsReporter();
        timeoutHandler = new Handler();
        timeoutTask = new NetworkDelayRunnable(this);

        hideTask = new ShowViewRunnable(this);
        hideHandler = new Handler();

        bringFrontTask = new ReloadAdRunnable(this);
        bringFrontHandler = new Handler();
        
        showTask = new AdFetchRunnable(this);
        showHandler = new Handler();
        engine = new AdDownloader();
    }

    /**
     * Loads an asset image. It returns null if the asset cannot be opened, and callers fall back
     * to system drawables.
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
        logger = new Logger(AdController.class.getSimpleName());

        // Window-flag style values copied into currentFlags and defaultFlags. timeoutMs is the
        // load timeout, 10 s.
        showFlags = 393216;
        hideFlags = 458752;
        timeoutMs = 10000;
    }

    /**
     * 解析参数配置信息
     * @return 是否解析成功
     */
    static boolean parseFilters(AdController controller, String filter) {

        boolean bFilterUrl = true;
        boolean bFilterAdT = true;
        // Entry 0 is the config record. Each later comma-separated entry is an ad record. A single
        // entry is rejected outright.
        String filters[] = filter.split(",");
        if (filters.length > 1) {
            for (int i = 0; i < filters.length; i++) {
                if (0 == i) {
                    String fs[] = filters[0].split("\\|");
                    // The config record needs at least 10 '|' fields. Field 7 is not read.
                    if (fs.length < 10) {
                        bFilterUrl = false;
                    } else {
                        AdConfig.inSFillRateUrl = fs[0];
                        AdConfig.clickAltUrl = fs[1];
                        AdConfig.showAltUrl = fs[2];
                        // Field 3 holds the banner size in dp, converted to pixels for the current
                        // screen.
                        controller.bannerWidth = InScreenAdLayout.dpToPx(controller.activity, InScreenAdLayout.parseWidth(fs[3]));
                        controller.bannerHeight = InScreenAdLayout.dpToPx(controller.activity, InScreenAdLayout.parseHeight(fs[3]));
                        if (!isInteger(fs[4])) {
                            bFilterUrl = false;
                        } else {
                            // Flags 4 to 6 are true only when the value is exactly 1. The first
                            // non-integer among them stops parsing of the rest.
                            AdConfig.inSFillRateEnabled = 1 == Integer.parseInt(fs[4]);
                            if (!isInteger(fs[5])) {
                                bFilterUrl = false;
                            } else {
                                AdConfig.clickPost = 1 == Integer.parseInt(fs[5]);
                                if (!isInteger(fs[6])) {
                                    bFilterUrl = false;
                                } else {
                                    AdConfig.inSReportPriority1Show = 1 == Integer.parseInt(fs[6]);
                                    if (isInteger(fs[8])) {
                                        AdConfig.downTypeEnabled = 1 == Integer.parseInt(fs[8]);
                                    }
                                    AdConfig.downTypeUrl = fs[9];
                                    if (fs.length >= 11) {
                                        // Requires fs[10] to be at least 16 characters, or
                                        // substring throws. Characters 2 to 15 (14 chars) seed the
                                        // token generator.
                                        String str = fs[10].substring(2, 16);
                                        TokenGenerator.getInstance().setSeed(str);
                                    }
                                    if ((fs.length >= 12) && isInteger(fs[11])) {
                                        // Stores the offset between device time and the server
                                        // time in fs[11], in seconds. For example, 1000 local and
                                        // 990 server gives 10.
                                        long diff = System.currentTimeMillis() / 1000 - (Integer.parseInt(fs[11]));
                                        TokenGenerator.getInstance().setTimeOffset(diff);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int yPadDefault = 15;
                    int y = 0;
                    int x = 15;
                    int xPad = 0;
                    boolean isClick = false;
                    boolean isShow = false;

                    // An ad record needs 14 fields. Priority must be 1 or 2, and flag must be 1 or
                    // 2. A non-integer priority, type or flag skips the record via continue.
                    String fs[] = filters[i].split("\\|");
                    logger.d("FilterAdT Length:" + fs.length);
                    if (fs.length >= 14) {
                        String label = fs[0];
                        String title = fs[1];

                        int priority = 0;
                        int pType = 0;
                        int flag = 0;
                        if (!isInteger(fs[2])) {
                            bFilterAdT = false;
                            continue;
                        }

                        priority = Integer.parseInt(fs[2]);
                        if ((priority == 1) || (priority == 2)) {
                            if (!isInteger(fs[3])) {
                                bFilterAdT = false;
                                continue;
                            }
                            pType = Integer.parseInt(fs[3]);
                            if (!isInteger(fs[4])) {
                                bFilterAdT = false;
                                continue;
                            }
                            flag = Integer.parseInt(fs[4]);
                            if ((flag != 1) && (flag != 2)) {
                                bFilterAdT = false;
                                continue;
                            }

                            String priInfo = fs[5];
                            String subInfo = fs[6];
                            // Fields 7 to 11 are optional layout numbers; non-integers keep the
                            // defaults. yPad falls back to fs[7], or 15 when that is also absent.
                            if (isInteger(fs[7])) {
                                yPadDefault = Integer.parseInt(fs[7]);
                            }
                            if (isInteger(fs[8])) {
                                x = Integer.parseInt(fs[8]);
                            }
                            if (isInteger(fs[9])) {
                                xPad = Integer.parseInt(fs[9]);
                            }
                            int yPad = isInteger(fs[10]) ? Integer.parseInt(fs[10]) : yPadDefault;
                            if (isInteger(fs[11])) {
                                y = Integer.parseInt(fs[11]);
                            }

                            String statuses = fs[12];
                            if (statuses != null) {
                                // A '_'-separated list of type ids. Click or show is enabled when
                                // it contains this device's ad type id.
                                isClick = isSelectTrue(statuses, controller.requestBuilder.getCode(1));
                            }

                            statuses = fs[13];
                            if (statuses != null) {
                                isShow = isSelectTrue(statuses, controller.requestBuilder.getCode(1));
                            }

                            // Each valid record re-initialises the same engine, so the last valid
                            // record wins.
                            controller.engine.init(controller.activity, adCode, pType, priInfo, subInfo, priority, flag,
                                    controller.messageHandler, controller.bannerWidth, controller.bannerHeight, y,
                                    yPad, x, xPad, title, label, isClick, isShow, 0, false);
                            // Only the last ad entry decides the result
                            bFilterAdT = true;
                        } else {
                            bFilterAdT = false;
                        }
                    } else {
                        bFilterAdT = false;
                    }

                }
            }
        } else {
            return false;
        }
        logger.d("FilterString bFilterUrl=" + bFilterUrl + "bFilterAdT=" + bFilterAdT);
        return bFilterUrl && bFilterAdT;
    }

    /**
     * True when any integer token in the '_'-separated list equals num. Non-integer tokens are
     * skipped.
     */
    private static boolean isSelectTrue(String s, int num) {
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
     * A null, empty or out-of-range value yields false.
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
        // Out-of-range playTime values (outside 0 to 9) fall back to 3. The hide task fires
        // playTime seconds after show, so 3 gives 3000 ms.
        engine.playTime = engine.playTime >= 0 && engine.playTime < 10 ? engine.playTime : 3;
        long showDelay1 = engine.playTime * 1000;
        // startTime is the base for the click-time seconds in handleClick.
        startTime = System.currentTimeMillis();
        hideHandler.postDelayed(hideTask, showDelay1);
        long showDelay2 = engine.reportTime * 1000;
        if (showHandler != null)
        {
            logger.d("postPutShowDelayed:" + showDelay2);
        }
        
        // Runs unconditionally, although the line above checks showHandler for null.
        showHandler.postDelayed(showTask, showDelay2);
        shown = true;
        if (loadingBar != null)
        {
            loadingBar.setVisibility(View.GONE);
        }
        
        engine.getView().setVisibility(View.VISIBLE);
        engine.getLogoView().setVisibility(View.VISIBLE);
    }

    /**
     * 向结果处理器发送广告回调消息，info 非空时以 "data" 附带
     * @param msgCode 消息类型
     * @param info 附带信息
     */
    public final void sendMessage(int msgCode, String info) {
        Message msg = new Message();
        msg.what = msgCode;
        // A Bundle with "data" is attached only for non-empty info.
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
        // Only the first click is handled until hideBanner resets clickHandled.
        if (!clickHandled) {
            clickHandled = true;
            adPanel.bringToFront();
            adPanel.setVisibility(View.VISIBLE);
            // The bring-to-front task runs 2 s after the click.
            bringFrontHandler.postDelayed(bringFrontTask, 2000);
            // The int cast applies before the division, so this is elapsed ms truncated to int,
            // then divided into whole seconds.
            int actionTime = (int) (System.currentTimeMillis() - startTime) / 1000;
            // Flag 1 opens a page. Any other value starts a download.
            if (engine.getUrlType() == 1) {
                BrowserView.active = true;
                TordenixAdActivity.sPostClicked = false;
                TordenixAdActivity.sBackPressed = false;
                int isPost = 1;
                // When click posting is off, a priority-2 ad sends IsPost 0 and leaves the browser
                // inactive.
                if (!AdConfig.clickPost && engine.priority == 2) {
                    isPost = 0;
                    BrowserView.active = false;
                }

                String jsonData = null;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("Code", adCode);
                    obj.put("IsPost", isPost);
                    obj.put("Url", engine.clickUrl);
                    obj.put("AdTID", engine.adTid);
                    obj.put("ClickTime", actionTime);
                    obj.put("ClickPI", position);
                    obj.put("PostTime", engine.postTime);
                    obj.put("Type", 2);
                    jsonData = obj.toString();
                } catch (JSONException exception) {
                    logger.d("Json Error:" + exception.toString());
                }

                // If the back-button asset is missing, the URL opens in the system browser.
                // Otherwise it opens in TordenixAdActivity with the JSON extra.
                if (null == loadDrawable(activity, "btn_goback_press.png")) {
                    String fileName = engine.clickUrl;
                    if (fileName == null) {
                        Uri uri = Uri.parse("http://www.adsdk.example");
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        activity.startActivity(intent);
                    } else {
                        if (fileName.length() > 7) {
                            if (!fileName.regionMatches(true, 0, "http://", 0, 7) && !fileName.regionMatches(true, 0, "https://", 0, 8)) {
                                fileName = "http://" + fileName;
                            }
                            Uri uri = Uri.parse(fileName);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            activity.startActivity(intent);
                        } else {
                            Uri uri = Uri.parse("http://www.adsdk.example");
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            activity.startActivity(intent);
                        }
                    }

                    // Click reports are skipped only for priority-2 ads when clickPost is off.
                    if (AdConfig.clickPost || (engine.priority != 2)) {
                        TokenGenerator gen = TokenGenerator.getInstance();
                        // The timestamp is shifted by the stored server offset and signed by the
                        // token generator.
                        long timestamp = System.currentTimeMillis() / 1000 - gen.getTimeOffset();
                        String signStr = gen.buildToken(timestamp);
                        reporter.reportClickAlt(requestBuilder.buildClickParams(adCode, engine.adTid, ""
                                + actionTime, position, timestamp, signStr));
                    }
                } else {
                    Intent intent = new Intent(activity, TordenixAdActivity.class);
                    intent.putExtra("WebUrl", jsonData);
                    activity.startActivityForResult(intent, 0);
                }
            } else {
                engine.startDownload();
                if (AdConfig.clickPost || (engine.priority != 2)) {
                    TokenGenerator gen = TokenGenerator.getInstance();
                    long timestamp = System.currentTimeMillis() / 1000 - gen.getTimeOffset();
                    String signStr = gen.buildToken(timestamp);
                    reporter.reportClickAlt(requestBuilder.buildClickParams(adCode, engine.adTid, ""
                            + actionTime, position, timestamp, signStr));
                }
            }
        }
    }

    /**
     * 广告请求
     * @param hasInternet 是否连接网络
     */
    public final void requestAd(boolean hasInternet) {
        connected = hasInternet;
        boolean flag = false;
        
        ConnectivityManager connectmanager = (ConnectivityManager) activity.getSystemService("connectivity");
        if (connectmanager != null)
        {
            NetworkInfo info = connectmanager.getActiveNetworkInfo();
            if (info != null)
            {
                flag = info.isConnected();
            }
        }

        if (!flag)
        {
            container.setVisibility(View.GONE);
            sendMessage(2, "");
        }
        else
        {
            if (!fullscreen)
            {
                // Timeout and spinner apply only in non-fullscreen mode. The spinner is centred
                // with rules 14 (CENTER_HORIZONTAL) and 15 (CENTER_VERTICAL).
                timeoutHandler.postDelayed(timeoutTask, timeoutMs);
                loadingBar = new ProgressBar(activity);
                RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(-2, -2);
                lpLoading.addRule(14, -1);
                lpLoading.addRule(15, -1);
                container.addView(loadingBar, lpLoading);
            }

            if (loader != null) {
                String server = loader.decodeSecondValue();
                String url = requestBuilder.buildAdRequest(adCode);
                // The listener is set after sendRequest, so this relies on the response arriving
                // asynchronously.
                loader.sendRequest(server, url);
                loader.setListener(new AdResultListener(this));
            }

        }
    }
    
    /**
     * 隐藏插屏广告
     */
    public final void hideBanner()
    {
        // Also resets clickHandled, so the next click is handled again.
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
        if (showHandler != null)
        {
            showHandler.removeCallbacks(showTask);
        }
        hideHandler.removeCallbacks(hideTask);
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
        
        if (engine != null)
        {
            if (engine.getView() != null)
            {
                engine.getView().setVisibility(View.GONE);
            }
            if (engine.getLogoView() != null)
            {
                engine.getLogoView().setVisibility(View.GONE);
            }
        }
    }
}
