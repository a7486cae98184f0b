/*
 * Holds one ad slot's settings, builds the view that matches its display type, loads the ad into
 * that view and manages the download of the linked file. A caller runs init first, which stores
 * the settings, creates the ImageView, WebView or FrameImageView once and hides it. It then runs
 * start, which hands the load to BitmapLoader, the WebView or GifLoader. Progress goes out as
 * messages to callbackHandler and loadHandler. Download start, end and install are reported
 * through StatsReporter with the codes 1, 2 and 3, and the download itself is queued on the shared
 * DownloadManager using clickUrl.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class AdDownloader {

	static Logger logger = new Logger(AdDownloader.class.getSimpleName());

	public String title;
	public String clickUrl;
	public String adUrl;
	/**
	 * Load state: start runs only from a value other than 1 or 2 and then sets 1, and init resets
	 * it to 0 so the slot can start again.
	 */
	public int state;
	public int weight;
	public int playTime;
	public int postTime;
	public String adTid;
	public int wallEntry;
	public String adSpaceId;
	public int viewId;
	public int viewWidth;
	public int viewHeight;
	public FrameImageView animImage;
	public WebView webView;
	public ImageView imageView;
	public LogoView logoView;
	public Handler downloadEventHandler;
	public Handler loadHandler;
	public int urlType;
	/**
	 * Display type chosen in init: 1 uses imageView, 2 and 4 use webView, and 3 uses animImage;
	 * any other value creates no view, so getView returns null.
	 */
	public int type;
	public Bitmap bitmap;
	public int reportTime;
	/**
	 * Set by startTimer and cleared by stopTimer; clearing it leaves any timerTask already posted
	 * still in the handler's queue.
	 */
	boolean timerRunning;
	public int timeoutMs;
	public boolean showNotification;
	public boolean showToast;
	public int priority;
	private boolean hideNotification;
	private DownloadManager downloadManager;
	Activity activity;
	boolean loaded;
	AdConfig requestBuilder;
	StatsReporter requestSender;
	Handler callbackHandler;
	Handler timerHandler;
	FinishTask timerTask;
	DownloadInfo downloadInfo;
	private int retryCount;
	/**
	 * Shared by every instance: each new view takes idBase plus one, so views made in one process
	 * get distinct, rising ids.
	 */
	public static int idBase = 50331648;
	/**
	 * Delay in milliseconds before timerTask runs once startTimer posts it.
	 */
	public static int delayMs = 5000;

	/**
	 * loadHandler and downloadEventHandler exist from construction, while callbackHandler stays
	 * null until init supplies it, so postMessage must not run before init.
	 */
	public AdDownloader() {
		this.viewId = 0;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.state = 0;
		this.weight = 0;
		this.urlType = 0;
		this.type = 0;
		this.showNotification = true;
		this.showToast = true;
		this.hideNotification = false;
		this.timerRunning = false;
		this.timeoutMs = 6000;
		this.loaded = false;
		this.bitmap = null;
		this.animImage = null;
		this.webView = null;
		this.imageView = null;
		this.logoView = null;
		this.downloadInfo = null;
		this.downloadManager = null;
		this.retryCount = 0;
		this.loadHandler = new ImageLoadHandler(this);
		this.downloadEventHandler = new MainHandler(this);
	}

	/**
	 * Sends a bare message, with only what set, to the host's callbackHandler given in init.
	 */
	void postMessage(int what) {
		Message message = new Message();
		message.what = what;
		this.callbackHandler.sendMessage(message);
	}

	/**
	 * Shows a toast with the title when showToast is set, then reports code 1 for this ad space
	 * and ad id.
	 */
	void onDownloadStart() {
		if (this.showToast)
			Toast.makeText(this.activity, this.title + " 开始下载...", Toast.LENGTH_SHORT).show();
		this.requestSender.reportDownType(this.requestBuilder.buildReportParams(
				this.adSpaceId, this.adTid, "1"));
	}

	void sendLoadMessage(int what) {
		Message message = new Message();
		message.what = what;
		this.loadHandler.sendMessage(message);
	}

	void checkProgress() {
		if (this.downloadInfo != null && this.downloadInfo.downloadedBytes != 0L) {
			long totalBytes = this.downloadInfo.totalBytes;
			long downloadedBytes = this.downloadInfo.downloadedBytes;
		}
	}

	/**
	 * Reports code 2, the counterpart of the code 1 sent from onDownloadStart.
	 */
	void reportDownloadEnd() {
		this.requestSender.reportDownType(this.requestBuilder.buildReportParams(
				this.adSpaceId, this.adTid, "2"));
	}

	/**
	 * The Handler and FinishTask are made on the first call only and reused, so later calls
	 * re-post the same task. A new Handler binds to the calling thread's Looper, so this must run
	 * on a thread that has one.
	 */
	void startTimer() {
		this.timerRunning = true;
		if (this.timerHandler == null) {
			this.timerHandler = new Handler();
			this.timerTask = new FinishTask(this);
		}
		this.timerHandler.postDelayed(this.timerTask, delayMs);
	}

	void stopTimer() {
		this.timerRunning = false;
	}

	void markLoaded() {
		this.loaded = true;
	}

	static void doNothing() {
	}

	/**
	 * Stretches to exactly viewWidth by viewHeight with filtering and does not keep the aspect
	 * ratio. A zero size, as before init sets it, makes createScaledBitmap throw.
	 */
	final Bitmap scaleBitmap(Bitmap bitmap) {
		return Bitmap
				.createScaledBitmap(bitmap, this.viewWidth, this.viewHeight, true);
	}

	/**
	 * Starts loading at most once per init and returns at once while state is 1 or 2.
	 */
	public final void start() {
		if ((this.state == 1) || (this.state == 2))
			return;
		this.state = 1;
		switch (this.type) {
		case 1:
			BitmapLoader bitmapLoader = new BitmapLoader(this);
			bitmapLoader.start();
			break;
		case 2:
		case 4:
			if (this.webView != null) {
				this.loaded = false;
				this.webView.setWebViewClient(new AdWebViewClient(this));
			}
			this.webView.setWebChromeClient(new AdChromeClient(this));
			if (this.adUrl.length() > 7) {
				if (!this.adUrl.regionMatches(true, 0, "http://", 0, 7) && !this.adUrl.regionMatches(true, 0, "https://", 0, 8))
					this.adUrl = ("http://" + this.adUrl);
			} else {
				this.adUrl = ("http://" + this.adUrl);
			}
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.setHorizontalScrollBarEnabled(false);
			this.webView.setHorizontalScrollbarOverlay(false);
			this.webView.setVerticalScrollBarEnabled(false);
			this.webView.setVerticalScrollbarOverlay(false);
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.webView.loadUrl(this.adUrl);
			// After loadUrl is issued, TimeoutTask runs on a separate thread.
			Thread timerThread = new Thread(new TimeoutTask(this));
			timerThread.start();
			break;
		case 3:
			GifLoader gifLoader = new GifLoader(this);
			gifLoader.start();
		}
	}

	public final void setLogoStyle(int style, int width, int height) {
		if (this.logoView == null) {
			this.logoView = new LogoView(this.activity);
		}
		this.logoView.setLayoutStyle(style, width, height);
	}

	/**
	 * The context must be an Activity, since it is cast here and used for toasts, views and
	 * intents. Views are created only when missing, so calling init again keeps the existing view
	 * and its viewId, resets state to 0 and makes a fresh StatsReporter and AdConfig.
	 */
	public final void init(Context context, String adSpaceId, int type,
			String adUrl, String clickUrl, int priority, int urlType, Handler handler,
			int viewWidth, int viewHeight, int weight, int reportTime, int postTime,
			int playTime, String adTid, String title, boolean showNotification,
			boolean showToast, int wallEntry, boolean hideNotification) {
		this.adSpaceId = adSpaceId;
		this.activity = ((Activity) context);
		this.type = type;
		this.urlType = urlType;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.reportTime = reportTime;
		this.callbackHandler = handler;
		this.adUrl = adUrl;
		this.clickUrl = clickUrl;
		this.adTid = adTid;
		this.title = title;
		this.weight = weight;
		this.postTime = postTime;
		this.playTime = playTime;
		this.priority = priority;
		this.state = 0;
		this.showNotification = showNotification;
		this.showToast = showToast;
		this.wallEntry = wallEntry;
		this.hideNotification = hideNotification;
		this.requestSender = new StatsReporter();
		this.requestBuilder = new AdConfig(context);
		switch (type) {
		case 1:
			if (this.imageView == null) {
				idBase += 1;
				this.imageView = new ImageView(this.activity);
				this.imageView.setId(idBase);
				this.viewId = idBase;
			}
			// Each view starts hidden.
			this.imageView.setVisibility(View.GONE);
			break;
		case 2:
		case 4:
			if (this.webView == null) {
				idBase += 1;
				this.webView = new WebView(this.activity);
				this.webView.setId(idBase);
				this.viewId = idBase;
				this.webView.getSettings().setJavaScriptEnabled(true);
				this.webView.getSettings().setDefaultTextEncodingName("gb2312");
			}
			this.webView.setVisibility(View.GONE);
			break;
		case 3:
			if (this.animImage == null) {
				idBase += 1;
				this.animImage = new FrameImageView(this.activity);
				this.animImage.setId(idBase);
				this.viewId = idBase;
			}
			this.animImage.setVisibility(View.GONE);
		}
	}

	public final int getWeight() {
		return this.weight;
	}

	public final String getAdTid() {
		return this.adTid;
	}

	public final int getViewId() {
		return this.viewId;
	}

	public final int getState() {
		return this.state;
	}

	public final int getUrlType() {
		return this.urlType;
	}

	public final int getType() {
		return this.type;
	}

	public final View getLogoView() {
		return this.logoView;
	}

	/**
	 * Returns the view made for the current type, or null for a type outside 1 to 4.
	 */
	public final View getView() {
		View view = null;
		switch (this.type) {
		case 1:
			view = this.imageView;
			break;
		case 2:
		case 4:
			view = this.webView;
			break;
		case 3:
			view = this.animImage;
		}
		return view;
	}

	public final void reportInstalled() {
		this.requestSender.reportDownType(this.requestBuilder.buildReportParams(
				this.adSpaceId, this.adTid, "3"));
	}

	/**
	 * Does nothing while downloadInfo is null. If the file is missing, it resets downloadInfo and
	 * downloads again through startDownload. An existing .apk opens the package installer in a new
	 * task, and any other existing file is left alone.
	 */
	public final void openDownloadedFile() {
		if (this.downloadInfo == null)
			return;
		String fileUrl = this.downloadInfo.getUrl();
		File file = new File(fileUrl);
		if (!file.exists()) {
			this.downloadInfo.reset();
			startDownload();
		} else if (fileUrl.endsWith(".apk")) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			this.activity.startActivity(intent);
		}
	}

	public final void showDownloading() {
		if (this.showToast)
			Toast.makeText(this.activity, this.title + " 正在下载", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Passes adTid as an int when AdRotator.isNumeric accepts it, and 0 otherwise: "1024" is sent
	 * as 1024 and "a7" as 0.
	 */
	public final void startDownload() {
		this.downloadManager = DownloadManager.getInstance();
		int adTid = 0;
		if (AdRotator.isNumeric(this.adTid))
			adTid = Integer.parseInt(this.adTid);
		this.downloadManager.download(this.activity, adTid, this.clickUrl,
				this.showNotification, this.showToast, this.hideNotification, this.title);
	}
}
