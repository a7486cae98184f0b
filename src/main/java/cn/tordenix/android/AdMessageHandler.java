/*
 * Receives the load results posted to AdController.messageHandler. Messages 2 and 3 are handled in
 * the same way, and the branch depends only on the downloader's current state. When the ad is
 * loaded, it reports fill rate "1", builds the mask panel, ad view, logo and close button inside
 * the container the first time, and sends LOADOK. Otherwise it reports "2" and sends LOADERROR.
 * Other message codes are ignored, and every message is still passed on to the base Handler.
 */
package cn.tordenix.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Builds the ad views on the controller's thread once the ad downloader reports a result.
 */
final class AdMessageHandler extends Handler {

    final AdController owner;

    AdMessageHandler(AdController controller) {
        super();
        owner = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Nothing is done on an interrupted thread except the final call to the base Handler.
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
                case 2:
                case 3:
                    // AdDownloader state 2 means loaded. Fill rate is reported as "1" for loaded
                    // and "2" for failed.
                    if (owner.adDownloader.getState() == 2) {
                        owner.reporter.reportInSFillRate(owner.requestBuilder.buildFillRateParams(AdController.adCode, "1"));
                        // Views are built only once. Later messages reuse them and only resend
                        // INSCREEN_STATUS_LOADOK.
                        if (owner.adPanel == null) {
                            // The mask panel is added hidden; handleClick later brings it to the
                            // front and shows it over the ad.
                            owner.adPanel = new LogoView(owner.activity);
                            owner.adPanel.setLayoutStyle(1, owner.bannerWidth, owner.bannerHeight);
                            RelativeLayout.LayoutParams psr = new RelativeLayout.LayoutParams(owner.bannerWidth, owner.bannerHeight);
                            psr.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            psr.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            owner.container.addView(owner.adPanel, psr);
                            owner.adPanel.setVisibility(View.GONE);
                            
                            psr = new RelativeLayout.LayoutParams(owner.bannerWidth, owner.bannerHeight);
                            psr.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            psr.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            // The ad view and its logo view share one centred layout params
                            // object, so they overlap.
                            owner.adDownloader.setLogoStyle(4, owner.bannerWidth, owner.bannerHeight);
                            owner.container.addView(owner.adDownloader.getView(), psr);
                            owner.container.addView(owner.adDownloader.getLogoView(), psr);
                            
                            //投放广告的点击事件
                            owner.container.findViewById(owner.adDownloader.getViewId()).setOnTouchListener(new TouchTrackListener(owner));

                            // The close button is a 26 dp square, aligned below to the ad view's
                            // top-left corner.
                            owner.closeButton = new ImageButton(owner.activity);
                            int width = TordenixAdView.dip2px(owner.activity, 26);
                            int height = TordenixAdView.dip2px(owner.activity, 26);
                            psr = new RelativeLayout.LayoutParams(width, height);
                            Context context = owner.activity;
                            StateListDrawable dr = new StateListDrawable();

                            // 通过调用 AdController 的 loadDrawable 来加载资源对应的 Drawable
                            Drawable btnInit = AdController.loadDrawable(context, "btn_init.png");
                            if (btnInit == null) {
                                btnInit = context.getResources().getDrawable(android.R.drawable.ic_delete);
                            }
                            Drawable btnClick = AdController.loadDrawable(context, "btn_click.png");
                            if (btnClick == null) {
                                btnClick = context.getResources().getDrawable(android.R.drawable.ic_delete);
                            }
                            Drawable btnFocus = AdController.loadDrawable(context, "btn_click.png");
                            if (btnFocus == null) {
                                btnFocus = context.getResources().getDrawable(android.R.drawable.ic_delete);
                            }

                            // StateListDrawable uses the first state set that matches. The
                            // combined sets therefore come before the single ones, and the empty
                            // set comes last as the default image.
                            dr.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
                                    btnFocus);
                            dr.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                                    btnClick);
                            dr.addState(new int[] { android.R.attr.state_focused }, btnFocus);
                            dr.addState(new int[] { android.R.attr.state_pressed }, btnClick);
                            dr.addState(new int[] { android.R.attr.state_enabled }, btnInit);
                            dr.addState(new int[] {}, btnInit);

                            owner.closeButton.setBackgroundDrawable(dr);
                            psr.addRule(RelativeLayout.ALIGN_LEFT, owner.adDownloader.getViewId());
                            psr.addRule(RelativeLayout.ALIGN_TOP, owner.adDownloader.getViewId());
                            // Id 6 equals AdController's closeId value. The button stays hidden
                            // until something later makes it visible.
                            owner.closeButton.setId(6);
                            owner.container.addView(owner.closeButton, psr);
                            owner.closeButton.setOnClickListener(new ButtonClickListener(owner));
                            owner.closeButton.setVisibility(View.GONE);
                        }
                        owner.sendMessage(TordenixInScreenAd.INSCREEN_STATUS_LOADOK, "");
                    } else {
                        // Every message other than a loaded state, including state 3 set by error
                        // or timeout, reports fill rate "2".
                        owner.reporter.reportInSFillRate(owner.requestBuilder.buildFillRateParams(AdController.adCode, "2"));
                        owner.sendMessage(TordenixInScreenAd.INSCREEN_STATUS_LOADERROR, "加载广告失败");
                    }
                    break;

                default:
                    break;
            }
        }
        super.handleMessage(msg);
    }
}
