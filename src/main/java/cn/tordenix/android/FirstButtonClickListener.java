package cn.tordenix.android;

import android.view.View;

/**
 * The first button (back) takes the browser back a page.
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
        activity.contentView.browser.goBack();
    }
}
