/*
 * Per-download record: public byte counters for progress, a retry count that reset() zeroes, and a
 * static tag shared by all downloads.
 */
package cn.tordenix.android;

import java.net.URL;

public class DownloadInfo
{
    private static Logger log = new Logger(DownloadInfo.class.getSimpleName());
    private URL sourceUrl = null;//地址
    public long downloadedBytes = 0;//已经下载的字节数
    public long totalBytes = 0;//总字节数
    private boolean cancelled = false;//是否取消下载
    private int retryCount;//重试次数
    private String url;
    /**
     * Static and non-final, so reassigning it changes the tag for every instance.
     */
    public static String downloadTag = "DownloadAdSdk";//下载标识
    int pageIndex = 0;

    public final void reset()
    {
        retryCount = 0;
    }
    public final String getUrl()
    {
        return url;
    }

}
