package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.melnerel.lhbox.R;

/**
 * The splash screen of later runs: shown for SHOW_MS, then it opens the main menu and finishes.
 */
public class Splashy extends Activity {

	static final long SHOW_MS = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// The Handler is made on the UI thread, so the Runnable runs there after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Splashy.this, MainMenu.class));
				// Finishing removes the splash, so going back from the menu does not return to it.
				finish();
			}
		}, SHOW_MS);
	}
}
