package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An Activity that can lay a guide picture over its screen the first time it is opened.
 */
public class BasicActivity extends Activity {

	private static final String GUIDE_SP = "guide_sp";

	/**
	 * Call after setContentView. The picture covers the screen only on the first opening of this
	 * screen, and a tap on it takes it away.
	 */
	public void setGuideResId(int resId) {
		// There is one flag per Activity class, keyed by class name, so each subclass shows its
		// own guide once.
		SharedPreferences preferences = getSharedPreferences(GUIDE_SP, MODE_PRIVATE);
		String key = getClass().getName();
		if (preferences.getBoolean(key, false)) {
			return;
		}
		// The flag is set before the picture is added, so the guide does not come back even if the
		// screen is left without a tap.
		preferences.edit().putBoolean(key, true).commit();

		final ImageView guide = new ImageView(this);
		guide.setImageResource(resId);
		guide.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// An alpha of 0x99 is 153 of 255, so the background is about 60% opaque black and the
		// screen shows through.
		guide.setBackgroundColor(0x99000000);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) guide.getParent()).removeView(guide);
			}
		});
		// addContentView lays the guide over the existing layout, so setContentView must have run
		// first.
		addContentView(guide, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
