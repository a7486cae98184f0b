package cn.tordenix.android;

import android.view.View;

/**
 * Tells the browser's panel about the close before finish(), while the activity still exists.
 */
final class CloseClickListener implements View.OnClickListener
{
    private final TordenixAdActivity activity;
    CloseClickListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v)
    {
        activity.contentView.browser.notifyFinished();
        activity.finish();//关闭窗体
    }
}
