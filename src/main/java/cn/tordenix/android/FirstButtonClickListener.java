package cn.tordenix.android;

import android.view.View;

/**
 * Forwards the first button's click to the content view's controller.
 */
final class FirstButtonClickListener implements View.OnClickListener
{
    private final TordenixAdActivity activity;
    FirstButtonClickListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v)
    {
        activity.contentView.controller.onFirstClick();
    }
}
