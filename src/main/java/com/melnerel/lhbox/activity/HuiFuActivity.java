package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.model.Reply;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.DataTask;

import java.util.ArrayList;

public class HuiFuActivity extends Activity
{

	private HuiFuAdapter listAdapter;
	private ListView list;
	private Handler handler;
	private CustomProgressDialog progdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.huifu);
		handler = new Handler();
		list = (ListView) findViewById(R.id.huifu_list);
		list.setSelector(new ColorDrawable(0));
		progdialog = CustomProgressDialog.createDialog(this);
        progdialog.setMessage("");
        progdialog.show();
		refreshUI();

	}

	/**
	 * Loads replies on a worker thread and posts the result back through the main-thread handler,
	 * since the list and dialog may only be touched on the UI thread. With no network the progress
	 * dialog shown in onCreate is dismissed and a toast says so.
	 */
	private void refreshUI() {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					final ArrayList<Reply> data = DataTask.readFeedBack();
					handler.post(new Runnable() {
						public void run() {
							// A null result means the read returned nothing; an empty list still
							// installs an adapter, so the toast appears only for null.
							if (data != null) {
								listAdapter = new HuiFuAdapter(
										HuiFuActivity.this, data);
								list.setAdapter(listAdapter);
							} else
								Toast.makeText(HuiFuActivity.this,
										R.string.user_advise_nodata,
										Toast.LENGTH_SHORT).show();
							// Dismissed on both branches so the dialog closes whether or not data
							// arrived.
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opening the options menu closes this screen instead of showing a menu; returning false
		// means no menu is displayed.
		finish();
		return false;
	}
}
