package cn.tordenix.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's downloads: one DownloadTask per file, their records kept by DownloadDao so that a
 * download goes on where it stopped, and the prompts of their notifications (go on, cancel, hide).
 */
public final class DownloadManager {
	/** The ad code of the app's ad space, sent with the download reports. */
	public static String adCode;
	/**
	 * One instance per process, created lazily under the class lock.
	 */
	private static DownloadManager instance;
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private DownloadDao downloadDao;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** Opens the records once and goes on with the downloads that were running when the app ended. */
	public synchronized void init(Context context) {
		// Only the first call opens the records; the contexts of later calls are not used here.
		if (downloadDao != null) {
			return;
		}
		// The application context keeps the database from holding on to an activity.
		downloadDao = new DownloadDao(context.getApplicationContext());
		for (DownloadRecord record : downloadDao.findAll()) {
			DownloadTask task = new DownloadTask();
			// Restored downloads always notify and never prompt or hide, because the record keeps
			// no such flags.
			task.configure(context, record.appName, record.adId, record.url, true, false, false);
			tasks.add(task);
			task.restoreState(downloadDao);
		}
	}

	/** Starts the download of url's file, or resumes it when it has a record; files not .apk are refused. */
	public synchronized void download(Context context, int adId, String url, boolean shouldNotify,
			boolean shouldPrompt, boolean shouldBeHiddenNotify, String name) {
		// Runs first so that downloadDao is set before any task starts.
		init(context);
		DownloadTask task = new DownloadTask();
		task.configure(context, name, adId, url, shouldNotify, shouldPrompt, shouldBeHiddenNotify);
		// A task configure sets to status 3 is dropped before it is listed.
		if (task.status == 3) {
			return;
		}
		for (DownloadTask known : tasks) {
			// A known task for the same file is resumed instead, and the new task's name and
			// notify, prompt and hide settings are discarded.
			if (known.isSameFile(task.getFileName())) {
				known.startOrResume(downloadDao, 0);
				return;
			}
		}
		tasks.add(task);
		task.startOrResume(downloadDao, 0);
	}

	/** The prompt's "cancel": stops the download of that notification; its record keeps the bytes had. */
	public synchronized void cancelDownload(int notificationId) {
		DownloadTask task = find(notificationId);
		if (task != null) {
			task.pauseDownload();
		}
	}

	/** A hidden-notification download's notification was tapped: it stays hidden for a while. */
	public synchronized void cancelNotification(int notificationId) {
		DownloadTask task = find(notificationId);
		if (task != null) {
			task.startHideTimer();
		}
	}

	/**
	 * The first task with that notification id wins; none means the cancel does nothing.
	 */
	private DownloadTask find(int notificationId) {
		for (DownloadTask task : tasks) {
			if (task.getNotificationId() == notificationId) {
				return task;
			}
		}
		return null;
	}

	/* The records of the running downloads, written one at a time. */
	public synchronized void updateStatus(String fileName, long status) {
		// These require init to have run, because downloadDao is null before it.
		downloadDao.updateStatus(fileName, status);
	}

	public synchronized void updateFileSize(String fileName, long fileSize) {
		downloadDao.updateFileSize(fileName, fileSize);
	}

	public synchronized void updateSavePath(String fileName, String saveDirectory) {
		downloadDao.updateSavePath(fileName, saveDirectory);
	}

	public synchronized void updateDownloadedSize(String fileName, long downloadedSize) {
		downloadDao.updateDownloadedSize(fileName, downloadedSize);
	}
}
