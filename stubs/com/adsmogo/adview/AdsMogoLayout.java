package com.adsmogo.adview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.adsmogo.controller.listener.AdsMogoListener;

/**
 * Stand-in for the AdsMogo ad service's banner: a view that shows a placeholder where the
 * advert would be. No advert is requested, so the listener is kept but never called.
 */
public class AdsMogoLayout extends TextView {
	private AdsMogoListener listener;

	public AdsMogoLayout(Activity activity, String appKey) {
		super(activity);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		this.listener = listener;
	}
}
