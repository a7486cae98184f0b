/*
 * Click handler that calls reload on the activity's content browser, leaving the activity open.
 */
package cn.tordenix.android;

import android.view.View;

/**
 * The third button reloads the page.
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
        activity.contentView.browser.reload();
    }
}
