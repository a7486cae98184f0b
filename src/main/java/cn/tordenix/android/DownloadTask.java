package cn.tordenix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DownloadTask{
	Context context;
	private AdConfig urlBuilder;
	private StatsReporter reportClient;
	private URL cachedUrl = null;
	String saveDirectory;
	volatile int status;
	public long fileSize = 0;
	public long downloadedSize = 0;
	boolean notificationHidden;
	String fileName;
	String downloadUrl;
	String filePath;
	
	private Notification notification;
	Handler handler;
	HideTask hideTask;
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;
	
	private int notificationId;
	public static String downloadTag = "DownloadAdTordenix";
	private boolean showNotification;
	private boolean hideNotification;
	private boolean showToast;//是否prompt
	private boolean started = false; 
	private String appName;
	private int adId = 0;
	private static int nextNotificationId = 4095;
	
	int retryCount = 0;
	static Logger logger = new Logger(DownloadTask.class.getSimpleName());

	// Picks a download directory with room for the file; returns null when none is found.
	static String resolveSavePath(String fileName, long fileSize){
		String saveDir = Environment.getExternalStorageDirectory()
				+ "/" + DownloadInfo.downloadTag + "/";
		if(fileSize == 0){
			File f = new File(saveDir);
			if(!f.exists()) {
				f.mkdir(); 
			}
		}else{
			File f = new File(saveDir);
			if(!f.exists()){
				f.mkdir();
			}
			if(!isSpaceAvailable(saveDir, fileName, fileSize)){
				StorageManager storageManager = StorageManager.getInstance();
				storageManager.refresh();
				StorageInfo storage = storageManager.getStorageInfo();
				saveDir = storage.getPath() + "/" + DownloadInfo.downloadTag + "/";
				File file = new File(saveDir);
				if(!file.exists()){
					file.mkdir();
				}
				if(!isSpaceAvailable(saveDir, fileName, fileSize)){
					Map<String, String> env = System.getenv();
					Set<String> envKeys = env.keySet();
					Iterator<String> iterator = envKeys.iterator();
					boolean canDownload = false;
					while (iterator.hasNext()) {
						String key = iterator.next();
						saveDir = env.get(key);
						if(isSpaceAvailable(saveDir, fileName, fileSize) && saveDir.indexOf("sdcard") > 0){
							canDownload = true;
							break;
						}
					}
					if(!canDownload){
						return null;
					}
					saveDir += "/" + DownloadInfo.downloadTag + "/";
					file = new File(saveDir);
					if(!file.exists()){
						file.mkdir();
					}
				}
			}
		}
		return saveDir;
	}
	
	void updateNotification(int percent) {
		if(showNotification) {
			if (hideNotification && DownloadTask.this.notificationHidden) {
				return;
			}
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (percent == 100) {
				notificationManager.cancel(notificationId);
			} else {
				if (notification == null) {
					notification = new Notification();
					Intent intent = new Intent(context,
							TordenixAdActivity.class); 
					Bundle bundle = new Bundle();
					if (hideNotification) {
						bundle.putString("HideNOTID", "" + notificationId);
					} else {
						bundle.putString("NOTID", "" + notificationId);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							);
					intent.putExtras(bundle);
					pendingIntent = PendingIntent.getActivity(context, notificationId,
							intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
					
					notification.icon = android.R.drawable.stat_sys_download;
					notification.when = System.currentTimeMillis();
					if(percent==0){
						notification.tickerText=appName+"开始下载";	
					}else{
						notification.tickerText=appName+"正在下载";	
					}
					
				}
				notification.setLatestEventInfo(context, appName,(percent) + "%",
						pendingIntent);
				notificationManager.notify(notificationId, notification);
			}
		}
	}
	
	private static boolean isValidApk(Context context,String path){
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageArchiveInfo(path,
							PackageManager.GET_ACTIVITIES);
			if (packageInfo == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	static boolean isSpaceAvailable(String path, String fileName, long fileSize) {
		boolean result = true;

		String fullPath = path + fileName;

		File file = new File(fullPath);
		if (file.exists()) {
			long existingSize = file.length();
			long spaceAvailable = availableBytes(path);
			if (existingSize == fileSize && existingSize != 0) {
				result = true;
			} else {
				if ((existingSize + spaceAvailable) > (fileSize + 1048576)) {
					result = true;
				} else {
					result = false;
				}
			}
		} else {
			long spaceAvailable = availableBytes(path);
			if (spaceAvailable > (fileSize + 1048576)) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}
	
	static long fetchContentLength(String uri) {
		long contentLength = 0;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) (new URL(uri)).openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			contentLength = urlConnection.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
			contentLength = 0;

			if (e instanceof java.io.FileNotFoundException) {
				contentLength = 0;
			} else if (e instanceof java.net.MalformedURLException) {
				contentLength = 0;
			}
		} finally {
			try {
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				contentLength = 0;
			}
		}
		return contentLength;
	}
	
	private static long availableBytes(String path) {
		long availableBytes = 0;

		File dir = new File(path);
		if (!dir.exists()) {
			availableBytes = 0;
		} else {
			StatFs statfs = new StatFs(path);
			long blocks = statfs.getAvailableBlocks();
			long size = statfs.getBlockSize();
			availableBytes = blocks * size;
		}
		return availableBytes;
	}
	
	private void onDownloadStart() {
		if (showToast) {
			Toast.makeText(context, appName + " 开始下载...", Toast.LENGTH_SHORT)
			.show();
		}
		if(adId != 0){
			reportClient.reportDownType(urlBuilder.buildReportParams(DownloadManager.adCode, adId+"", "1"));
		}
		updateNotification(0);
	}
	
	public final void startDownloadThread() {
		status = 2;
		DownloadWorker updateThread = new DownloadWorker(this); // 創建下載進程
		updateThread.start(); // 開始下載
	}
	
	public final void configure(Context context, String name, int adId,
			String url, boolean shouldNotify, boolean shouldPrompt,
			boolean shouldBeHiddenNotify) {
		showNotification = shouldNotify;
		hideNotification = shouldBeHiddenNotify;
		showToast = shouldPrompt;
		appName = name;
		this.adId = adId;
		if (adId == 0) {
			notificationId = nextNotificationId;
			nextNotificationId++;
		} else {
			notificationId = adId;
		}
		this.context = context;
		retryCount = 0;
		reportClient = new StatsReporter();
		urlBuilder = new AdConfig(context);
		if (url == null) {
			status = 3;
		} else {
			String[] arrValues = url.split("/");
			if (arrValues.length > 0) {
				fileName = arrValues[arrValues.length - 1];
				if (!fileName.endsWith(".apk") ) {
					status = 3;
				} else {
					downloadUrl = url;
				}
			} else {
				status = 3;
			}
		}
	}
	
	public final void restoreState(DownloadDao downloadDao) {
		if (fileName != null) {
			DownloadRecord record = downloadDao.find(fileName);
			if (record == null) {
				
			} else {
				saveDirectory = record.saveDirectory;
				fileSize = record.fileSize;
				downloadedSize = record.downloadedSize;

				if (status == 2) {
				} else if (record.status == 4L) {
				} else if (record.status == 2L) {
				} else {
					startDownloadThread();
				}
			}
		}
	}
	
	public final void startOrResume(DownloadDao downloadDao, int notificationId) {
		if (fileName != null) {
			DownloadRecord record = downloadDao.find(fileName);
			if (record == null) {
				fileSize = 0;
				downloadedSize = 0;
				saveDirectory = null;
				DownloadRecord newRecord = new DownloadRecord();
				newRecord.fileName = fileName;
				newRecord.status = 1L;
				newRecord.url = downloadUrl;
				newRecord.adId = adId;
				newRecord.fileSize = 0;
				newRecord.downloadedSize = 0;
				newRecord.appName = appName;
				downloadDao.insert(newRecord);
				onDownloadStart();
				updateNotification(0);
				startDownloadThread();
			} else {
				saveDirectory = record.saveDirectory;
				fileSize = record.fileSize;
				downloadedSize = record.downloadedSize;
				if (record.status == 4L) {
					filePath = saveDirectory + fileName;
					openInstaller();
				} else {
					downloadDao.updateStatus(fileName, 1L);
					if (adId == 0 && notificationId != 0) {
						downloadDao.updateNotificationId(fileName, notificationId);
						updateNotification(100);
						this.notificationId = notificationId;
					} else {
						if (status == 2) {
							if (showToast) {
								Toast.makeText(context, appName + " 正在下载",
										Toast.LENGTH_SHORT).show();
							}
							return;
						}
					}
					onDownloadStart();
					startDownloadThread();
				}
			}
		}
	}
	
	public final boolean isSameFile(String otherFileName) {
		if(fileName==null){
			return false;
		}
		return fileName.equals(otherFileName);
	}
	
	public final void pauseDownload() {
		status = 4;
		DownloadManager.getInstance().updateStatus(fileName, 2L);

		if (adId != 0) {
			reportClient.reportDownType(urlBuilder.buildReportParams(DownloadManager.adCode,
					adId + "", "2"));
		}
	}
	
	public final void startHideTimer() {
		notificationHidden = true;

		if (handler == null) {
			handler = new Handler();
			hideTask = new HideTask(this);
		}
		handler.postDelayed(hideTask, AdDownloader.delayMs);
	}
	
	public final String getFileName() {
		return this.fileName;
	}
	
	public final int getNotificationId() {
		return notificationId;
	}
	
	public final int getProgressPercent() {
		int percent = 0;
		if (fileSize != 0) {
			percent = (int) (downloadedSize * 100 / fileSize);
		}
		return percent;
	}
	
	public final void reportInstalled() {
		if (adId != 0) {
			reportClient.reportDownType(urlBuilder.buildReportParams(DownloadManager.adCode,
					adId + "", "3"));
		}
	}
	
	public final void openInstaller() {
		File file = new File(filePath);
		if (!file.exists()) {
			onDownloadStart();
			DownloadManager.getInstance().updateStatus(fileName, 1L);
			startDownloadThread();
		} else {
			if (isValidApk(context, filePath)) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				{
					DownloadManager.getInstance().updateStatus(fileName, 1L);
				}
				startDownloadThread();
			}
		}
	}
}
