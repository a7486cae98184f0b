/*
 * A full-window, semi-transparent dark-gray overlay that hosts an in-screen ad. The constructor
 * adds it hidden to the activity's content and fills it with an ImageView that swallows every
 * touch, so views beneath get none. It also creates the AdController that load, show and hide
 * forward to. Sizes come from the static defaultSize "width_height" string in dp, converted to
 * pixels.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class InScreenAdLayout extends RelativeLayout
{
    static Logger log = new Logger(InScreenAdLayout.class.getSimpleName());
    private String adId;
    private Activity activity;
    /**
     * Read only in the constructor, so changing it affects layouts built afterwards.
     */
    public static String defaultSize = "300_250";// 默认广告大小
    private int widthPx;// 宽度px
    private int heightPx;// 高度px
    private boolean fullScreen = false;

    public AdController adController = null;
    /**
     * The constructor parameter of the same name shadows this field; AdController receives the
     * parameter.
     */
    Handler handler = new Handler();
    public InScreenAdLayout(Context context, Handler handler, String adId, boolean fullScreen)
    {
        super(context);
        this.adId = adId;
        // The context must be an Activity, or the cast throws ClassCastException.
        this.activity = (Activity) context;
        this.fullScreen = fullScreen;
        String size = defaultSize;
        // Both branches give the same size; for example, "300_250" at density 2.0 gives 600x500
        // px.
        if (fullScreen)
        {
            widthPx = dpToPx(activity, parseWidth(size));
            heightPx = dpToPx(activity, parseHeight(size));
        }
        else
        {
            widthPx = dpToPx(activity, parseWidth(size));
            heightPx = dpToPx(activity, parseHeight(size));
        }
        // 全屏
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Stays hidden until load (not full screen) or show makes it visible.
        this.setVisibility(View.GONE);
        this.setBackgroundColor(Color.DKGRAY);//加入背影
        // An alpha of 150 out of 255 lets the content underneath show through.
        this.getBackground().setAlpha(150);
        activity.addContentView(this, params);
        ImageView touchBlocker = new ImageView(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The listener returns true for every event, so the blocker consumes touches across the
        // whole overlay.
        touchBlocker.setOnTouchListener(new InScreenTouchListener(this));
        this.addView(touchBlocker, params);
        adController = new AdController(activity, this, handler, adId, fullScreen);
    }

    /**
     * Truncates toward zero; for example, 250 dp at density 1.5 gives 375, and 300 dp at 1.33
     * gives 399.
     */
    public static int dpToPx(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);// dp*getResources().getDisplayMetrics().density
    }

    /**
     * "300_250" gives 300. Null, "300" or "a_250" gives 0. Extra parts are ignored, so "1_2_3"
     * gives 1.
     */
    public static int parseWidth(String size)
    {
        int width = 0;
        if (size != null)
        {
            String[] parts = size.split("_");
            if (parts.length >= 2)
            {
                if (isNumeric(parts[0]))
                    width = Integer.parseInt(parts[0]);
            }
        }
        return width;
    }

    /**
     * Mirrors parseWidth on the second part; "300_250" gives 250, and "300_x" gives 0.
     */
    public static int parseHeight(String size)
    {
        int height = 0;
        if (size != null)
        {
            String[] parts = size.split("_");
            if (parts.length >= 2)
            {
                if (isNumeric(parts[1]))
                    height = Integer.parseInt(parts[1]);
            }
        }
        return height;
    }

    /**
     * Accepts anything Integer.parseInt accepts, such as "-5" or "+7"; values beyond the int range
     * are rejected.
     */
    private static boolean isNumeric(String str)
    {
        try
        {
            Integer.parseInt(str);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
    public final void hide()
    {
        // With no controller, hide does nothing, not even change visibility.
        if (null != adController)
        {
            adController.dismiss();
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Full-screen layouts stay hidden here until show(); other layouts become visible immediately.
     * adController is used without a null check.
     */
    public final void load(boolean loadAd)
    {
        if (!fullScreen)
        {
            this.setVisibility(View.VISIBLE);
        }
        adController.requestAd(loadAd);
    }

    public final void show()
    {
        if (null != adController)
        {
            // The overlay becomes visible before the controller shows its ad.
            this.setVisibility(View.VISIBLE);
            adController.show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // 仅检查网络状态
        NetworkUtil.isNetworkAvailable(activity);
    }
}
