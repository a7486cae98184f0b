package cn.tordenix.android;

import android.content.Context;
import android.os.Handler;

public class TordenixInScreenAd {

	public static final int INSCREEN_STATUS_NORMAL = 1;
	public static final int INSCREEN_STATUS_NONET = 2;
	public static final int INSCREEN_STATUS_LOADING = 3;
	public static final int INSCREEN_STATUS_LOADOK = 4;
	public static final int INSCREEN_STATUS_SHOW = 5;
	public static final int INSCREEN_STATUS_LOADERROR = 6;
	public static final int INSCREEN_STATUS_CLOSE = 7;
	Context context;
	private InScreenAdLayout adLoader;
	private String adId;
	boolean preload;
	boolean forceLoad;
	int status;
	public Handler m_hand;
	public OnInScreenAdListener onInScreenAdListener;
	private static int flagMaskC = 196608;
	private static int flagMaskD = 262144;
	private static Logger logger = new Logger(
			TordenixInScreenAd.class.getSimpleName());

	public TordenixInScreenAd(Context context, String adId, boolean preload) {
		this.preload = false;
		this.forceLoad = false;
		this.status = 0;
		this.m_hand = new InScreenAdHandler(this);
		this.context = context;
		this.adId = adId;
		this.preload = preload;
		this.status = 1;
		this.adLoader = new InScreenAdLayout(this.context, this.m_hand,
				this.adId, preload);
		DownloadManager.adCode = adId;
	}

	public void DisScreenAd() {
		if (this.adLoader != null) {
			this.status = 7;
			this.adLoader.hide();
		}
	}

	public boolean IsInScreenAdLoad() {
		return this.status == 4;
	}

	public boolean IsInScreenAdRuning() {
		return (this.status == 5)
				|| ((!this.preload) && (this.status == 3));
	}

	public void LoadInScreenAd(boolean bForce) {
		// log text, built but not written anywhere
		String statusMessage = "m_iAdStatus:" + this.status;
		if ((!NetworkUtil.isNetworkAvailable(this.context))) {
			return;
		}
		if ((this.status == 3) || (this.status == 4)
				|| (this.status == 5)) {
			return;
		}
		this.forceLoad = bForce;
		this.status = 3;
		this.adLoader.load(bForce);
	}

	public void ShowInScreenAd() {
		if (this.status == 4) {
			this.status = 5;
			this.adLoader.show();
		}
	}

	public void setOnInScreenAdListener(OnInScreenAdListener listener) {
		this.onInScreenAdListener = listener;
	}

}
