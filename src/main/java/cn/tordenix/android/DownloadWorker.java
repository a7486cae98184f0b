/*
 * Performs one download attempt for a DownloadTask on its own thread and decides whether another
 * attempt follows. It fills in an unknown size and save directory, resumes from the bytes already
 * on disk with a Range request, and copies the response into the file while saving progress
 * through DownloadManager. The owner's status is both input and output: 4 set from outside stops
 * the loop, 5 marks a full read that the finally block turns into a complete record and the
 * installer, and 3 ends the download. xres makes the finally block schedule a retry.
 */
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
        boolean xres = false;
        RandomAccessFileWriter randomAccessFileWriter = null;
        DownloadManager localDownloadManager  = DownloadManager.getInstance();
        inStream = null;
        urlConnection=null;
        try{
            // A size of 0 means unknown; if the server reports none either, the attempt ends as a
            // retry, since the return still runs the finally block.
            if (owner.fileSize == 0) {
                owner.fileSize= DownloadTask.fetchContentLength(owner.downloadUrl);
                if (owner.fileSize == 0) {
                    xres = true;
                    return;
                }
                localDownloadManager.updateFileSize(owner.fileName, owner.fileSize);
            }
            // Having no directory with room sets status 3 and ends the attempt without a retry.
            if (owner.saveDirectory == null) {
                owner.saveDirectory = DownloadTask.resolveSavePath(owner.fileName,  owner.fileSize);
                if (owner.saveDirectory == null) {
                   owner.status = 3;
                    return;
                }
                localDownloadManager.updateSavePath(owner.fileName, owner.saveDirectory);
            }
            File file = new File(owner.saveDirectory);
            if (!file.exists()) {
                file.mkdir();
                owner.downloadedSize = 0;
            }
            owner.filePath =owner.saveDirectory +owner.fileName;
            // Progress is taken from the file's real length, not the stored count, so the offset
            // matches the bytes on disk.
            File file2new = new File(owner.filePath);
            if (file2new.exists()) {
                owner.downloadedSize = file2new.length();
            } else {
                owner.downloadedSize = 0;
            }
            // A file already at full size skips the network, clears the notification, marks the
            // record complete and opens the installer.
            if (owner.fileSize ==owner.downloadedSize) {
                owner.status = 0;
                owner.updateNotification(100);
                localDownloadManager.updateStatus(owner.fileName, 4L);
                owner.openInstaller();
                return;
            }
            urlConnection = (HttpURLConnection) (new URL(owner.downloadUrl))
                    .openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            // Requests the rest of the file, for example "bytes=1048576-" after 1 MiB on disk.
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
            byte[] arrayOfByte = new byte[4096];
            String strTimeold = "time";
            while (true) {
                int i = inStream.read(arrayOfByte);
                if (i == -1) {
                    break;
                }
                // paused
                if (owner.status == 4) {
                    // The pause is seen after a read and before the write, so that chunk is
                    // dropped; the next attempt requests it again from the file's length.
                    randomAccessFileWriter.flushBuffer();
                    randomAccessFileWriter.close();
                    return;
                }
                randomAccessFileWriter.write(arrayOfByte, 0, i);
               owner.downloadedSize += i;
                localDownloadManager.updateDownloadedSize(owner.fileName, owner.downloadedSize);
                // Notification updates are throttled to once per second by comparing the time
                // formatted to the second.
                SimpleDateFormat formatter2 = new SimpleDateFormat(
                        "yyyy年MM月dd日   HH:mm:ss");
                Date curDate2 = new Date(System.currentTimeMillis());
                String str2 = formatter2.format(curDate2);
                if (!str2.equals(strTimeold)) {
                    owner.updateNotification(owner.getProgressPercent());
                    strTimeold = str2;
                }
            }
            randomAccessFileWriter.flushBuffer();
            owner.status = 5;

        } catch (Exception localException) {
            localException.printStackTrace();
            // A FileNotFoundException, which HttpURLConnection raises for a 404 response, or a
            // malformed URL stops the download; other exceptions are retried.
            if ((localException instanceof FileNotFoundException) || (localException instanceof MalformedURLException)) {
               owner.status = 3;
            } else {
                xres = true;
            }
        } finally {
            try {
                // Streams and the file are closed before completion handling, so the installer
                // reads a closed file.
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
                    localDownloadManager.updateStatus(owner.fileName, 4L);
                    owner.reportInstalled();
                    owner.openInstaller();
                    owner.updateNotification(100);
                }
                // Each failed attempt counts; after a 3 second sleep on this thread a new worker
                // starts, and the tenth failure sets status 3 instead.
                if(xres) {
                    owner.nTryTimes++;
                    if (owner.nTryTimes < 10) {
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException localInterruptedException) {
                            localInterruptedException.printStackTrace();
                        }
                        owner.startDownloadThread();
                    } else {
                        owner.status = 3;
                    }
                }
            }
            catch (Exception localException) {
                localException.printStackTrace();
                // Any error during cleanup or completion handling also stops the download.
                owner.status = 3;
            }
        }
    }
}
