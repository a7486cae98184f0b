/*
 * Banner container that sizes itself from STR_SIZE and hands ad rotation to an AdRotator. The
 * adCode constructor does this only when the network is available, converting the dp size to
 * pixels and recording the code in DownloadManager.adCode. Otherwise, and with the one-argument
 * constructor, adRotator stays null. Window focus then resumes or pauses the rotator.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

public class TordenixAdView extends RelativeLayout {

	public static final int INSCREENLISTEN_ERROR = 1;
	public static final int INSCREENLISTEN_OK = 2;
	public static final int INSCREENLISTEN_NONET = 3;
	public static final int INSCREENLISTEN_CLOSE = 4;
	public static final int INSCREENLISTEN_CLICK = 5;

	public OnBannerAdListener onBannerAdListener;
	public AdRotator adRotator;
	public Handler handler;
	private int width;
	private int height;
	/**
	 * Banner size as width_height in dp, read by the adCode constructor.
	 */
	public static String STR_SIZE = "320_50";
	Activity activity;
	
	private static Logger logger = new Logger(TordenixAdView.class.getSimpleName());

	public TordenixAdView(Context context) {
		super(context);
		this.adRotator = null;
		// Without an adCode no rotator is made, so focus changes do nothing.
		this.handler = new BannerAdHandler(this);
	}

	public TordenixAdView(Context context, String adCode) {
		super(context);
		this.adRotator = null;
		this.handler = new BannerAdHandler(this);
		this.activity = ((Activity) context);
		if (NetworkUtil.isNetworkAvailable(context)) {
			String size = STR_SIZE;
			// With the default 320_50 at density 2.0, this gives 640 by 100 pixels.
			this.width = dip2px(this.activity,
					stringToWidth(size));
			this.height = dip2px(this.activity,
					stringToHeight(size));

			setLayoutParams(new RelativeLayout.LayoutParams(this.width,
					this.height));
			setBackgroundColor(Color.TRANSPARENT);
			this.adRotator = new AdRotator(context, this, this.width,
					this.height, adCode, this.handler);
			DownloadManager.adCode = adCode;
		}
	}

	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Multiplies by screen density and truncates toward zero: 50 dp at 1.5 gives 75, and 33 dp at
	 * 1.5 gives 49.
	 */
	public static int dip2px(Context context, float dp) {
		float px = dp
				* context.getResources().getDisplayMetrics().density;
		return (int) px;
	}

	/**
	 * Inverse of dip2px, also truncating: 75 px at 2.0 gives 37.
	 */
	public static int px2dip(Context context, float px) {
		float dp = px / context.getResources().getDisplayMetrics().density;
		return (int) dp;
	}

	/**
	 * Second part of a width_height string. Null, fewer than two parts or a non-numeric part give
	 * 0, so "320x50" yields 0.
	 */
	public static int stringToHeight(String size) {
		int height = 0;
		if (size != null) {
			String[] parts = size.split("_");
			if (parts.length >= 2 && isNumeric(parts[1])) {
				height = Integer.parseInt(parts[1]);
			}
		}

		return height;
	}

	/**
	 * First part of the same string, with the same fallbacks to 0.
	 */
	public static int stringToWidth(String size) {
		int width = 0;
		if (size != null) {
			String[] parts = size.split("_");
			if (parts.length >= 2 && isNumeric(parts[0])) {
				width = Integer.parseInt(parts[0]);
			}

		}

		return width;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (this.adRotator != null) {
			if (hasWindowFocus) {
				this.adRotator.onResume();
			} else {
				this.adRotator.onPause();
			}
		}
	}

	public void setOnBannerAdListener(OnBannerAdListener listener) {
		this.onBannerAdListener = listener;
	}
}
