/*
 * Wires the six buttons of about_app to one click handler that routes by view id: three of them
 * start other activities, two show a layout in a one-button dialog built by showPage, and one
 * finishes the screen. The menu key is caught in onKeyDown before the default key handling and
 * opens Setting.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.ui.DialogBuilder;

/**
 * The "more" screen: feedback, disclaimer, more apps, the explain and about pages, and back to the
 * menu. The menu key opens Setting (whose own menu key closes it again).
 */
public class AboutApp extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.about_app);
		// Each id must exist in about_app; a missing one makes findViewById return null and the
		// loop below throw.
		int[] ids = {R.id.backto_menu, R.id.feed_back, R.id.statement, R.id.more,
				R.id.explain, R.id.about};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backto_menu) {
			finish();
		} else if (id == R.id.feed_back) {
			startActivity(new Intent(this, UserAdvice.class));
		} else if (id == R.id.statement) {
			startActivity(new Intent(this, StatementActivity.class));
		} else if (id == R.id.more) {
			startActivity(new Intent(this, MoreActivity.class));
		} else if (id == R.id.explain) {
			showPage("使用說明", R.layout.explain);
		} else if (id == R.id.about) {
			showPage("關於我們", R.layout.about);
		}
	}

	/**
	 * A new dialog is built on every tap and nothing keeps it, so its one button only dismisses
	 * it.
	 */
	private void showPage(String title, int layout) {
		new DialogBuilder(this).setTitle(title).setView(layout)
				.setButton("確定", new DialogBuilder.DialogListener() {
					@Override
					public void onDialogButtonClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, Setting.class));
			// Returning true consumes the menu key, so super.onKeyDown never sees it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
