package cn.tordenix.android;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DownloadWorker extends Thread {
    final DownloadTask owner;

    public DownloadWorker(DownloadTask downloadTask) {
        super();
        this.owner = downloadTask;
    }

    @Override
    public final void run() {
        HttpURLConnection urlConnection;
        InputStream inStream;
        // set when the download should be retried
        boolean retry = false;
        RandomAccessFileWriter randomAccessFileWriter = null;
        DownloadManager downloadManager  = DownloadManager.getInstance();
        inStream = null;
        urlConnection=null;
        try{
            if (owner.fileSize == 0) {
                owner.fileSize= DownloadTask.fetchContentLength(owner.downloadUrl);
                if (owner.fileSize == 0) {
                    retry = true;
                    return;
                }
                downloadManager.updateFileSize(owner.fileName, owner.fileSize);
            }
            if (owner.saveDirectory == null) {
                owner.saveDirectory = DownloadTask.resolveSavePath(owner.fileName,  owner.fileSize);
                if (owner.saveDirectory == null) {
                   owner.status = 3;
                    return;
                }
                downloadManager.updateSavePath(owner.fileName, owner.saveDirectory);
            }
            File file = new File(owner.saveDirectory);
            if (!file.exists()) {
                file.mkdir();
                owner.downloadedSize = 0;
            }
            owner.filePath =owner.saveDirectory +owner.fileName;
            File targetFile = new File(owner.filePath);
            if (targetFile.exists()) {
                owner.downloadedSize = targetFile.length();
            } else {
                owner.downloadedSize = 0;
            }
            if (owner.fileSize ==owner.downloadedSize) {
                owner.status = 0;
                owner.updateNotification(100);
                downloadManager.updateStatus(owner.fileName, 4L);
                owner.openInstaller();
                return;
            }
            urlConnection = (HttpURLConnection) (new URL(owner.downloadUrl))
                    .openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("RANGE", "bytes="
                    +owner.downloadedSize + "-");

            inStream =urlConnection.getInputStream();
            // 200 rather than 206: the whole file comes, written over the bytes on disk
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                owner.downloadedSize = 0;
            }
            randomAccessFileWriter = new RandomAccessFileWriter(
                   owner.filePath, "rwd");
            randomAccessFileWriter.seek(owner.downloadedSize);
            byte[] buffer = new byte[4096];
            String lastTimeText = "time";
            while (true) {
                int count = inStream.read(buffer);
                if (count == -1) {
                    break;
                }
                // paused
                if (owner.status == 4) {
                    randomAccessFileWriter.flushBuffer();
                    randomAccessFileWriter.close();
                    return;
                }
                randomAccessFileWriter.write(buffer, 0, count);
               owner.downloadedSize += count;
                downloadManager.updateDownloadedSize(owner.fileName, owner.downloadedSize);
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy年MM月dd日   HH:mm:ss");
                Date now = new Date(System.currentTimeMillis());
                String timeText = formatter.format(now);
                if (!timeText.equals(lastTimeText)) {
                    owner.updateNotification(owner.getProgressPercent());
                    lastTimeText = timeText;
                }
            }
            randomAccessFileWriter.flushBuffer();
            owner.status = 5;

        } catch (Exception e) {
            e.printStackTrace();
            if ((e instanceof FileNotFoundException) || (e instanceof MalformedURLException)) {
               owner.status = 3;
            } else {
                retry = true;
            }
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (randomAccessFileWriter != null) {
                    randomAccessFileWriter.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // download finished
                if (owner.status == 5) {
                    downloadManager.updateStatus(owner.fileName, 4L);
                    owner.reportInstalled();
                    owner.openInstaller();
                    owner.updateNotification(100);
                }
                if(retry) {
                    owner.retryCount++;
                    if (owner.retryCount < 10) {
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        owner.startDownloadThread();
                    } else {
                        owner.status = 3;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                owner.status = 3;
            }
        }
    }
}
