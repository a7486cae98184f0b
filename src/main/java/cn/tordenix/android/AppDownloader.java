/*
 * Downloads and opens a single app package for BoutiqueLayout, keyed by an id that the layout
 * assigns. init records the id, URL and title, and startDownload queues the URL on the shared
 * DownloadManager with the notification and toast turned on. openFile and installOrDownload hand a
 * downloaded .apk to the package installer, and installOrDownload first downloads again when the
 * file is gone. Both read downloadInfo and return at once while it is null.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

public class AppDownloader {
	private Activity activity;
	private String url;
	private int id;
	private boolean notifyEnabled;
	private boolean toastEnabled;
	private DownloadInfo downloadInfo;
	private DownloadManager downloadManager;
	public Handler handler;
	private String title;
	private static Logger logger = new Logger(
			AppDownloader.class.getSimpleName());

	/**
	 * The context is cast to Activity, so it must be one; it is used for toasts and to start the
	 * installer.
	 */
	public AppDownloader(Context context) {
		this.id = 0;
		this.notifyEnabled = true;
		this.toastEnabled = true;
		this.downloadInfo = null;
		this.downloadManager = null;
		this.handler = new AppDownloadHandler(this);
		this.activity = ((Activity) context);
	}

	public static void noOp() {
	}

	public final int getId() {
		return this.id;
	}

	public final void init(int id, String strUrl, String strName) {
		this.id = id;
		this.title = strName;
		this.url = strUrl;
	}

	/**
	 * The id from init is not passed on: DownloadManager gets 0, the URL from init and strName as
	 * the title, with the notification and toast shown and not hidden.
	 */
	public final void startDownload(String strName) {
		this.downloadManager = DownloadManager.getInstance();
		this.downloadManager.download(this.activity, 0, this.url, true, true,
				false, strName);
	}

	/**
	 * Toast text uses the title stored by init, not the name last passed to startDownload.
	 */
	public final void showDownloading() {
		if (this.toastEnabled)
			Toast.makeText(this.activity, this.title + " 正在下载", Toast.LENGTH_SHORT).show();
	}

	public final void showDownloadStart() {
		if (this.toastEnabled)
			Toast.makeText(this.activity, this.title + " 开始下载...", Toast.LENGTH_SHORT).show();
	}

	public final void checkProgress() {
		if ((this.downloadInfo != null) && (this.downloadInfo.downloadedBytes != 0L)) {
		}
	}

	/**
	 * Unlike installOrDownload, this does not check that the file exists before handing it to the
	 * installer.
	 */
	public final void openFile() {
		if (this.downloadInfo == null)
			return;
		String fileUrl = this.downloadInfo.getUrl();
		File file = new File(fileUrl);
		if (fileUrl.endsWith(".apk")) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			this.activity.startActivity(intent);
		}
	}

	public final void installOrDownload() {
		if (this.downloadInfo == null)
			return;
		String fileUrl = this.downloadInfo.getUrl();
		File file = new File(fileUrl);
		if (!file.exists()) {
			this.downloadInfo.reset();
			startDownload(this.title);
		} else if (fileUrl.endsWith(".apk")) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			this.activity.startActivity(intent);
		}
	}
}
