/*
 * Dialog button handler that ends the ad activity. It sets RESULT_OK before finish() so the caller
 * receives that code.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishDialogClickListener implements DialogInterface.OnClickListener
{
    private final TordenixAdActivity activity;
    FinishDialogClickListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.setResult(Activity.RESULT_OK);//设置返回数据
        activity.finish();
    }
}
