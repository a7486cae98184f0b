/*
 * Runnable posted by startHideTimer that clears notificationHidden so progress notifications show
 * again.
 */
package cn.tordenix.android;

public final class HideTask implements Runnable { 
    final DownloadTask owner;

    HideTask(DownloadTask downloadTask) {
        super();
        owner = downloadTask;
    }

    @Override
    public final void run() {
       owner.notificationHidden = false;
    }
}
