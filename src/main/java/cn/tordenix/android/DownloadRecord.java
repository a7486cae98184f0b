package cn.tordenix.android;

/**
 * One download as DownloadDao keeps it: the file, where it comes from and goes to, how far it got
 * and its status (1 running, 2 paused, 4 complete).
 */
public final class DownloadRecord {
	public String fileName;
	public String url;
	public String appName;
	public String saveDirectory;
	public int adId;
	/**
	 * A long, as DownloadDao reads it with getLong.
	 */
	public long status;
	public long fileSize;
	public long downloadedSize;
}
