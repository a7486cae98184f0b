/*
 * Dialog button handler. When the activity holds a notification id of zero or more, it cancels
 * that download through downloadManager and removes the matching notification. It finishes the
 * activity in every case.
 */
package cn.tordenix.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class NotificationCancelClickListener implements DialogInterface.OnClickListener
{
    private final TordenixAdActivity activity;
    NotificationCancelClickListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // A negative id means no download is tracked, so only finish runs.
        if(activity.notificationId >= 0)
        {
            activity.downloadManager.cancelDownload(activity.notificationId);
            NotificationManager nManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(activity.notificationId);
        }
        activity.finish();
    }
}
