/*
 * Controls one in-screen ad through a status value and an InScreenAdLayout made in the
 * constructor. The status starts at NORMAL. LoadInScreenAd moves it to LOADING and asks the layout
 * to load, ShowInScreenAd moves LOADOK to SHOW, and DisScreenAd sets CLOSE and hides the layout.
 * The adId is also stored in DownloadManager.adCode.
 */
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
	private InScreenAdLayout adLayout;
	private String adId;
	boolean preload;
	boolean forceLoad;
	int status;
	public Handler handler;
	public OnInScreenAdListener onInScreenAdListener;
	private static int flagMaskC = 196608;
	private static int flagMaskD = 262144;
	private static Logger logger = new Logger(
			TordenixInScreenAd.class.getSimpleName());

	public TordenixInScreenAd(Context context, String adId, boolean preload) {
		this.preload = false;
		this.forceLoad = false;
		this.status = 0;
		this.handler = new InScreenAdHandler(this);
		this.context = context;
		this.adId = adId;
		this.preload = preload;
		this.status = INSCREEN_STATUS_NORMAL;
		this.adLayout = new InScreenAdLayout(this.context, this.handler,
				this.adId, preload);
		DownloadManager.adCode = adId;
	}

	public void DisScreenAd() {
		if (this.adLayout != null) {
			this.status = INSCREEN_STATUS_CLOSE;
			this.adLayout.hide();
		}
	}

	public boolean IsInScreenAdLoad() {
		return this.status == INSCREEN_STATUS_LOADOK;
	}

	/**
	 * Counts as running while shown, or while loading when not preloading; for example, a
	 * non-preload ad is running from the moment its load starts.
	 */
	public boolean IsInScreenAdRuning() {
		return (this.status == INSCREEN_STATUS_SHOW)
				|| ((!this.preload) && (this.status == INSCREEN_STATUS_LOADING));
	}

	/**
	 * Does nothing without a network or while status is LOADING, LOADOK or SHOW, so repeat calls
	 * never restart a load in progress. From any other status it records bForce and starts a new
	 * load.
	 */
	public void LoadInScreenAd(boolean bForce) {
		if ((!NetworkUtil.isNetworkAvailable(this.context))) {
			return;
		}
		if ((this.status == INSCREEN_STATUS_LOADING) || (this.status == INSCREEN_STATUS_LOADOK)
				|| (this.status == INSCREEN_STATUS_SHOW)) {
			return;
		}
		this.forceLoad = bForce;
		this.status = INSCREEN_STATUS_LOADING;
		this.adLayout.load(bForce);
	}

	/**
	 * Only acts once the status is LOADOK; calls at any other status are ignored.
	 */
	public void ShowInScreenAd() {
		if (this.status == INSCREEN_STATUS_LOADOK) {
			this.status = INSCREEN_STATUS_SHOW;
			this.adLayout.show();
		}
	}

	public void setOnInScreenAdListener(OnInScreenAdListener listener) {
		this.onInScreenAdListener = listener;
	}

}
