/*
 * A Dialog with its own style and layout, centred on screen, whose message text can be changed.
 * createDialog builds it, and setMessage returns the same dialog so calls can be chained.
 */
package com.melnerel.lhbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.melnerel.lhbox.R;

/**
 * The loading dialog shown while a screen waits for the server.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		// Looks up the text view in the layout that createDialog set; when that view is absent,
		// the text is skipped and no error is raised.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
