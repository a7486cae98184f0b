/*
 * Holds the state of one APK download and drives it through notifications, persisted records and
 * stats reports. configure derives the file name and notification id. startOrResume or
 * restoreState consult the DownloadDao record and either open the installer or call
 * startDownloadThread, which runs a DownloadWorker that reads and writes fileSize, downloadedSize,
 * saveDirectory, filePath and status here. Status 2 means a worker runs, 4 pauses it, 5 marks a
 * full read and 3 stops without further attempts; records use 1 when started or resumed, 2 when
 * paused and 4 when complete.
 */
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
	/**
	 * The worker reads this between chunks, and volatile makes pauseDownload's write of 4 visible
	 * to that thread.
	 */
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
	
	private int nid;  // notification id
	public static String downloadTag = "DownloadAdTordenix";
	private boolean showNotification;
	private boolean hideNotification;
	private boolean showToast;//是否prompt
	private boolean started = false; 
	private String appName;
	private int nAdId = 0;
	/**
	 * Static, so ids for downloads without an ad id are unique across all tasks, counting up from
	 * 4095.
	 */
	private static int g_iNextNId = 4095;
	
	int nTryTimes = 0;
	static Logger logger = new Logger(DownloadTask.class.getSimpleName());

	// Picks a download directory with room for the file; returns null when none is found.
	static String resolveSavePath(String fileName, long fileSize){
		String strSDPath = Environment.getExternalStorageDirectory()
				+ "/" + DownloadInfo.downloadTag + "/";
		if(fileSize == 0){
			File f = new File(strSDPath);
			if(!f.exists()) {
				f.mkdir(); 
			}
		}else{
			File f = new File(strSDPath);
			if(!f.exists()){
				f.mkdir();
			}
			// Without room on external storage the path falls back to the storage StorageManager
			// reports. It then falls back to any environment variable value that has room and
			// contains "sdcard" after its first character; if none qualifies, the method returns
			// null.
			if(!isSpaceAvailable(strSDPath, fileName, fileSize)){
				StorageManager storageManager = StorageManager.getInstance();
				storageManager.refresh();
				StorageInfo pair = storageManager.getStorageInfo();
				strSDPath = pair.getPath() + "/" + DownloadInfo.downloadTag + "/";
				File file = new File(strSDPath);
				if(!file.exists()){
					file.mkdir();
				}
				if(!isSpaceAvailable(strSDPath, fileName, fileSize)){
					Map<String, String> env = System.getenv();
					Set<String> envKeys = env.keySet();
					Iterator<String> iterator = envKeys.iterator();
					boolean canDownload = false;
					while (iterator.hasNext()) {
						String key = iterator.next();
						strSDPath = env.get(key);
						if(isSpaceAvailable(strSDPath, fileName, fileSize) && strSDPath.indexOf("sdcard") > 0){
							canDownload = true;
							break;
						}
					}
					if(!canDownload){
						return null;
					}
					strSDPath += "/" + DownloadInfo.downloadTag + "/";
					file = new File(strSDPath);
					if(!file.exists()){
						file.mkdir();
					}
				}
			}
		}
		return strSDPath;
	}
	
	void updateNotification(int percent) {
		if(showNotification) {
			// While a hide timer is pending for a hidden-notification download, progress updates
			// are skipped entirely.
			if (hideNotification && DownloadTask.this.notificationHidden) {
				return;
			}
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (percent == 100) {
				notificationManager.cancel(nid);
			} else {
				// The notification is built once and afterwards only its text is refreshed, so the
				// ticker text comes from the first call: 0 gives the starting text, anything else
				// the in-progress text.
				if (notification == null) {
					notification = new Notification();
					Intent intent = new Intent(context,
							TordenixAdActivity.class); 
					Bundle bundle = new Bundle();
					if (hideNotification) {
						bundle.putString("HideNOTID", "" + nid);
					} else {
						bundle.putString("NOTID", "" + nid);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							);
					intent.putExtras(bundle);
					pendingIntent = PendingIntent.getActivity(context, nid,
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
				notificationManager.notify(nid, notification);
			}
		}
	}
	
	/**
	 * Accepted only when PackageManager can parse the archive; a null result or any exception
	 * means false.
	 */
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
	
	/**
	 * A partial file on disk counts toward the room, and a 1 MiB margin is required. With a 10 MiB
	 * file, a 4 MiB partial and 8 MiB free, 12 MiB exceeds 11 MiB and the check passes. A file
	 * already matching a nonzero fileSize passes regardless of free space.
	 */
	static boolean isSpaceAvailable(String path, String fileName, long fileSize) {
		boolean result = true;

		String fullPath = path + fileName;

		File file = new File(fullPath);
		if (file.exists()) {
			long fileSize_here = file.length();
			long spaceAvailable = availableBytes(path);
			if (fileSize_here == fileSize && fileSize_here != 0) {
				result = true;
			} else {
				if ((fileSize_here + spaceAvailable) > (fileSize + 1048576)) {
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
	
	/**
	 * Returns the Content-Length header, or -1 when the server sends none. Any exception yields 0,
	 * which the worker treats as a reason to retry.
	 */
	static long fetchContentLength(String uri) {
		long nContentLength = 0;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) (new URL(uri)).openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			nContentLength = urlConnection.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
			nContentLength = 0;

			if (e instanceof java.io.FileNotFoundException) {
				nContentLength = 0;
			} else if (e instanceof java.net.MalformedURLException) {
				nContentLength = 0;
			}
		} finally {
			// When the URL could not be opened, urlConnection is still null; the exception this
			// raises is caught so the result stays 0.
			try {
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				nContentLength = 0;
			}
		}
		return nContentLength;
	}
	
	private static long availableBytes(String path) {
		long availableBytes = 0;

		File fSDPath = new File(path);
		if (!fSDPath.exists()) {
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
		if(nAdId != 0){
			reportClient.reportDownType(urlBuilder.buildReportParams(DownloadManager.adCode, nAdId+"", "1"));
		}
		updateNotification(0);
	}
	
	/**
	 * Sets status 2 before the thread starts, so callers see the download as running at once. Each
	 * call starts a new DownloadWorker, including retries from inside a worker.
	 */
	public final void startDownloadThread() {
		status = 2;
		DownloadWorker updateThread = new DownloadWorker(this); // 創建下載進程
		updateThread.start(); // 開始下載
	}
	
	public final void configure(Context context_m, String name, int adId,
			String url, boolean shouldNotify, boolean shouldPrompt,
			boolean shouldBeHiddenNotify) {
		showNotification = shouldNotify;
		hideNotification = shouldBeHiddenNotify;
		showToast = shouldPrompt;
		appName = name;
		nAdId = adId;
		// Ad downloads reuse the ad id as notification id; others take the next value from the
		// shared counter.
		if (adId == 0) {
			nid = g_iNextNId;
			g_iNextNId++;
		} else {
			nid = adId;
		}
		context = context_m;
		nTryTimes = 0;
		reportClient = new StatsReporter();
		urlBuilder = new AdConfig(context_m);
		String strPath = url;
		if (strPath == null) {
			status = 3;
		} else {
			// The file name is the last path segment and must end in .apk, so ".../files/game.apk"
			// yields "game.apk". A null URL, a URL of only slashes (which splits to an empty
			// array) or another extension sets status 3 and leaves downloadUrl unset.
			String[] arrValues = strPath.split("/");
			if (arrValues.length > 0) {
				fileName = arrValues[arrValues.length - 1];
				if (!fileName.endsWith(".apk") ) {
					status = 3;
				} else {
					downloadUrl = strPath;
				}
			} else {
				status = 3;
			}
		}
	}
	
	/**
	 * Copies the saved size, progress and directory. It then starts a worker only if none is
	 * running and the record is neither complete (4) nor paused (2); without a record nothing
	 * changes.
	 */
	public final void restoreState(DownloadDao downloadDao) {
		if (fileName != null) {
			DownloadRecord downloadInfo = downloadDao.find(fileName);
			if (downloadInfo == null) {
				
			} else {
				saveDirectory = downloadInfo.saveDirectory;
				fileSize = downloadInfo.fileSize;
				downloadedSize = downloadInfo.downloadedSize;

				if (status == 2) {
				} else if (downloadInfo.status == 4L) {
				} else if (downloadInfo.status == 2L) {
				} else {
					startDownloadThread();
				}
			}
		}
	}
	
	public final void startOrResume(DownloadDao downloadDao, int nid_m) {
		if (fileName != null) {
			DownloadRecord downloadInfo = downloadDao.find(fileName);
			if (downloadInfo == null) {
				fileSize = 0;
				downloadedSize = 0;
				saveDirectory = null;
				DownloadRecord downloadInfo0 = new DownloadRecord();
				downloadInfo0.fileName = fileName;
				downloadInfo0.status = 1L;
				downloadInfo0.url = downloadUrl;
				downloadInfo0.adId = nAdId;
				downloadInfo0.fileSize = 0;
				downloadInfo0.downloadedSize = 0;
				downloadInfo0.appName = appName;
				downloadDao.insert(downloadInfo0);
				onDownloadStart();
				updateNotification(0);
				startDownloadThread();
			} else {
				saveDirectory = downloadInfo.saveDirectory;
				fileSize = downloadInfo.fileSize;
				downloadedSize = downloadInfo.downloadedSize;
				if (downloadInfo.status == 4L) {
					filePath = saveDirectory + fileName;
					openInstaller();
				} else {
					downloadDao.updateStatus(fileName, 1L);
					// For a download without an ad id that is given a new notification id, the old
					// notification is cancelled while nid still holds the old value; then the id
					// is switched and saved.
					if (nAdId == 0 && nid_m != 0) {
						downloadDao.updateNotificationId(fileName, nid_m);
						updateNotification(100);
						nid = nid_m;
					} else {
						// An already running download only gets a toast, so a second worker never
						// starts for it.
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
	
	public final boolean isSameFile(String filename) {
		if(fileName==null){
			return false;
		}
		boolean indicator = fileName.equals(filename);
		return indicator;
	}
	
	/**
	 * Status 4 makes the running worker close the file and exit after its next read. The record
	 * becomes 2 so restoreState won't restart it, and ad downloads report type "2".
	 */
	public final void pauseDownload() {
		status = 4;
		DownloadManager.getInstance().updateStatus(fileName, 2L);

		if (nAdId != 0) {
			reportClient.reportDownType(urlBuilder.buildReportParams(DownloadManager.adCode,
					nAdId + "", "2"));
		}
	}
	
	/**
	 * The Handler is created on the first call, bound to the calling thread's Looper. Each call
	 * posts another HideTask run after AdDownloader.delayMs.
	 */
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
		return nid;
	}
	
	/**
	 * Multiplies before dividing so small ratios survive: 512 of 2048 bytes gives 25, and an
	 * unknown size of 0 gives 0.
	 */
	public final int getProgressPercent() {
		int percent = 0;
		if (fileSize != 0) {
			percent = (int) (downloadedSize * 100 / fileSize);
		}
		return percent;
	}
	
	public final void reportInstalled() {
		if (nAdId != 0) {
			reportClient.reportDownType(urlBuilder.buildReportParams(DownloadManager.adCode,
					nAdId + "", "3"));
		}
	}
	
	public final void openInstaller() {
		File file = new File(filePath);
		// A missing file restarts the download; the worker recomputes progress from what is on
		// disk.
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
				// A file that fails to parse is deleted and fetched again from the start.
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
