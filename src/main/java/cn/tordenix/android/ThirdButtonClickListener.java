package cn.tordenix.android;

import android.view.View;

/**
 * Forwards the third button's click to the content view's controller.
 */
final class ThirdButtonClickListener implements View.OnClickListener
{
    private final TordenixAdActivity activity;
    ThirdButtonClickListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.contentView.controller.onThirdClick();
    }
}
