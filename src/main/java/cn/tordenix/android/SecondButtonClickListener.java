package cn.tordenix.android;

import android.view.View;

/**
 * Forwards the second button's click to the content view's controller.
 */
final class SecondButtonClickListener implements View.OnClickListener
{
    private final TordenixAdActivity activity;
    SecondButtonClickListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.contentView.controller.onSecondClick();
    }
}
