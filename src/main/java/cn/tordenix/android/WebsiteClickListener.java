/*
 * Click handler that starts an ACTION_VIEW intent for the activity's ad address, so the system
 * picks an app to open it.
 */
package cn.tordenix.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the ad address in a browser, filling in a default, or http:// where the address has no
 * http or https scheme. The rewritten value is stored back into activity.adUrl.
 */
final class WebsiteClickListener implements View.OnClickListener
{
    private final TordenixAdActivity activity;
    WebsiteClickListener(TordenixAdActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        Uri uri;
        Intent it;
        if(activity.adUrl == null)
        {
            // With no address, the default is stored and opened.
            activity.adUrl = "http://www.adnetwork.example";
            uri = Uri.parse(activity.adUrl);
            it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        }
        else
        {
            // Addresses of 7 characters or fewer, such as "abc.com", are replaced by the default
            // rather than prefixed.
            if(activity.adUrl.length() > 7)
            {
                if(activity.adUrl.regionMatches(true, 0, "http://", 0, 7) || activity.adUrl.regionMatches(true, 0, "https://", 0, 8))
                {
                }
                else
                {
                    activity.adUrl = "http://" + activity.adUrl;
                }
                uri = Uri.parse(activity.adUrl);
                it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            }
            else
            {
                activity.adUrl = "http://www.adnetwork.example";
                uri = Uri.parse(activity.adUrl);
                it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            }
        }
    }
}
