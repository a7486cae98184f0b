package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class AdDownloader {

	static Logger logger = new Logger(AdDownloader.class.getSimpleName());

	public String title;
	public String fileName;
	public String adUrl;
	public int state;
	public int hasProgress;
	public int layoutId;
	public int count;
	public String adTid;
	public int position;
	public String adSpaceId;
	public int viewId;
	public int viewWidth;
	public int viewHeight;
	public FrameImageView animImage;
	public WebView webView;
	public ImageView imageView;
	public LogoView progressBar;
	public Handler webHandler;
	public Handler downloadHandler;
	public int urlType;
	public int type;
	public Bitmap bitmap;
	public int lastIndex;
	boolean timerRunning;
	public int timeoutMs;
	public boolean autoStart;
	public boolean showToast;
	public int priority;
	private boolean silent;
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
	public static int idBase = 50331648;
	public static int delayMs = 5000;

	public AdDownloader() {
		this.viewId = 0;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.state = 0;
		this.hasProgress = 0;
		this.urlType = 0;
		this.type = 0;
		this.autoStart = true;
		this.showToast = true;
		this.silent = false;
		this.timerRunning = false;
		this.timeoutMs = 6000;
		this.loaded = false;
		this.bitmap = null;
		this.animImage = null;
		this.webView = null;
		this.imageView = null;
		this.progressBar = null;
		this.downloadInfo = null;
		this.downloadManager = null;
		this.retryCount = 0;
		this.downloadHandler = new ImageLoadHandler(this);
		this.webHandler = new MainHandler(this);
	}

	void postMessage(int what) {
		Message message = new Message();
		message.what = what;
		this.callbackHandler.sendMessage(message);
	}

	void onDownloadStart() {
		if (this.showToast)
			Toast.makeText(this.activity, this.title + " 开始下载...", 0).show();
		this.requestSender.reportDownType(this.requestBuilder.buildReportParams(
				this.adSpaceId, this.adTid, "1"));
	}

	void sendDownloadMessage(int what) {
		Message message = new Message();
		message.what = what;
		this.downloadHandler.sendMessage(message);
	}

	void checkProgress() {
		if (this.downloadInfo != null && this.downloadInfo.downloadedBytes != 0L) {
			long totalBytes = this.downloadInfo.totalBytes;
			long downloadedBytes = this.downloadInfo.downloadedBytes;
		}
	}

	void reportDownloadEnd() {
		this.requestSender.reportDownType(this.requestBuilder.buildReportParams(
				this.adSpaceId, this.adTid, "2"));
	}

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

	final Bitmap scaleBitmap(Bitmap bitmap) {
		return Bitmap
				.createScaledBitmap(bitmap, this.viewWidth, this.viewHeight, true);
	}

	public final void start() {
		if ((this.state == 1) || (this.state == 2))
			return;
		this.state = 1;
		switch (this.type) {
		case 1:
			BitmapLoader adLoader1 = new BitmapLoader(this);
			adLoader1.start();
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
			// log text, built but not written anywhere
			String loadingMessage = "Loading Webview:" + this.adUrl;
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.setHorizontalScrollBarEnabled(false);
			this.webView.setHorizontalScrollbarOverlay(false);
			this.webView.setVerticalScrollBarEnabled(false);
			this.webView.setVerticalScrollbarOverlay(false);
			this.webView.getSettings().setCacheMode(2);
			this.webView.loadUrl(this.adUrl);
			Thread timerThread = new Thread(new TimeoutTask(this));
			timerThread.start();
			break;
		case 3:
			GifLoader adLoader2 = new GifLoader(this);
			adLoader2.start();
		}
	}

	public final void updateProgress(int nMax, int nProgress, int WorkAreaLen) {
		if (this.progressBar == null) {
			this.progressBar = new LogoView(this.activity);
		}
		this.progressBar.setLayoutStyle(nMax, nProgress, WorkAreaLen);
	}

	public final void init(Context context, String adSpaceId, int type,
			String adUrl, String fileName, int priority, int urlType, Handler handler,
			int viewWidth, int viewHeight, int isProgress, int lastIndex, int count,
			int playTime, String adTid, String title, boolean autoStart,
			boolean showToast, int interval, boolean silent) {
		this.adSpaceId = adSpaceId;
		this.activity = ((Activity) context);
		this.type = type;
		this.urlType = urlType;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.lastIndex = lastIndex;
		this.callbackHandler = handler;
		this.adUrl = adUrl;
		this.fileName = fileName;
		this.adTid = adTid;
		this.title = title;
		this.hasProgress = isProgress;
		this.count = count;
		this.layoutId = playTime;
		this.priority = priority;
		this.state = 0;
		this.autoStart = autoStart;
		this.showToast = showToast;
		this.position = interval;
		this.silent = silent;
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
			this.imageView.setVisibility(8);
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
			this.webView.setVisibility(8);
			break;
		case 3:
			if (this.animImage == null) {
				idBase += 1;
				this.animImage = new FrameImageView(this.activity);
				this.animImage.setId(idBase);
				this.viewId = idBase;
			}
			this.animImage.setVisibility(8);
		}
	}

	public final int getProgress() {
		return this.hasProgress;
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

	public final int getFlags() {
		return this.urlType;
	}

	public final int getType() {
		return this.type;
	}

	public final View getProgressBar() {
		return this.progressBar;
	}

	public final View getView() {
		View imageView = null;
		switch (this.type) {
		case 1:
			imageView = this.imageView;
			break;
		case 2:
		case 4:
			imageView = this.webView;
			break;
		case 3:
			imageView = this.animImage;
		}
		return imageView;
	}

	public final void reportClick() {
		this.requestSender.reportDownType(this.requestBuilder.buildReportParams(
				this.adSpaceId, this.adTid, "3"));
	}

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
			intent.addFlags(268435456);
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			this.activity.startActivity(intent);
		}
	}

	public final void showDownloading() {
		if (this.showToast)
			Toast.makeText(this.activity, this.title + " 正在下载", 0).show();
	}

	public final void startDownload() {
		this.downloadManager = DownloadManager.getInstance();
		int adTid = 0;
		if (AdRotator.isNumeric(this.adTid))
			adTid = Integer.parseInt(this.adTid);
		this.downloadManager.download(this.activity, adTid, this.fileName,
				this.autoStart, this.showToast, this.silent, this.title);
	}
}
