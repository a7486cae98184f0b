package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

public class TordenixAdView extends RelativeLayout {

	public static final int INSCREENLISTEN_ERROR = 1;
	public static final int INSCREENLISTEN_OK = 2;
	public static final int INSCREENLISTEN_NONET = 3;
	public static final int INSCREENLISTEN_CLOSE = 4;
	public static final int INSCREENLISTEN_CLICK = 5;

	public OnBannerAdListener onBannerAdListener;
	public AdRotator m_m;
	public Handler m_hand;
	private int width;
	private int height;
	public static String STR_SIZE = "320_50";
	Activity activity;
	
	private static Logger logger = new Logger(TordenixAdView.class.getSimpleName());

	public TordenixAdView(Context context) {
		super(context);
		this.m_m = null;
		this.m_hand = new BannerAdHandler(this);
	}

	public TordenixAdView(Context context, String adCode) {
		super(context);
		this.m_m = null;
		this.m_hand = new BannerAdHandler(this);
		this.activity = ((Activity) context);
		if (NetworkUtil.isNetworkAvailable(context)) {
			String size = STR_SIZE;
			this.width = dip2px(this.activity,
					stringToWidth(size));
			this.height = dip2px(this.activity,
					stringToHeight(size));

			// log text, built but not written anywhere
			String sizeMessage = "Horizontal:" + this.width + "_"
					+ this.height + "***";
			setLayoutParams(new RelativeLayout.LayoutParams(this.width,
					this.height));
			setBackgroundColor(0);
			this.m_m = new AdRotator(context, this, this.width,
					this.height, adCode, this.m_hand);
			DownloadManager.adCode = adCode;
		}
	}

	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
		} catch (Exception localException) {
			return false;
		}
		return true;
	}

	public static int dip2px(Context context, float dp) {
		float px = dp
				* context.getResources().getDisplayMetrics().density;
		return (int) px;
	}

	public static int px2dip(Context context, float px) {
		float dp = px / context.getResources().getDisplayMetrics().density;
		return (int) dp;
	}

	public static int stringToHeight(String strHorizontal) {
		int height = 0;
		if (strHorizontal != null) {
			String[] tempStr = strHorizontal.split("_");
			if (tempStr.length >= 2 && isNumeric(tempStr[1])) {
				height = Integer.parseInt(tempStr[1]);
			}
		}

		return height;
	}

	public static int stringToWidth(String strHorizontal) {
		int width = 0;
		if (strHorizontal != null) {
			String[] tempStr = strHorizontal.split("_");
			if (tempStr.length >= 2 && isNumeric(tempStr[0])) {
				width = Integer.parseInt(tempStr[0]);
			}

		}

		return width;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (this.m_m != null) {
			if (hasWindowFocus) {
				this.m_m.onResume();
			} else {
				this.m_m.onPause();
			}
		}
	}

	public void setOnBannerAdListener(OnBannerAdListener listener) {
		this.onBannerAdListener = listener;
	}
}
