package cn.tordenix.android;

import android.view.View;

/**
 * The second button (next) takes the browser forward a page.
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
        activity.contentView.browser.goForward();
    }
}
