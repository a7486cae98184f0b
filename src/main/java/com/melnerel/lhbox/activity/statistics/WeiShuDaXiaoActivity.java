/*
 * Fetches last-digit size statistics for a chosen count of periods and lists them as WeiShuDaXiao
 * rows in a ListView through WeiShuDaXiaoAdapter. onCreate loads at once with the shared static
 * StaticsNews.period. onClick checks a new count, stores it back and reloads. updateUI does the
 * DataTask fetch on a worker thread and posts the adapter swap to the UI thread via handler, with
 * a progress dialog shown until then.
 */
package com.melnerel.lhbox.activity.statistics;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.activity.StaticsNews;
import com.melnerel.lhbox.model.WeiShuDaXiao;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.DataTask;

import java.util.ArrayList;

public class WeiShuDaXiaoActivity extends Activity implements View.OnClickListener {

	private LinearLayout temp;

	private EditText qishu_edit;

	private Button pickdate;

	/**
	 * Created on the main thread with the activity, so the posted adapter swap runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	private ListView list;

	private WeiShuDaXiaoAdapter adapter;
	
	private ArrayList<WeiShuDaXiao> data;
	
	private CustomProgressDialog progdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.weishudaxiao);
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		list = (ListView) findViewById(R.id.wsdx_list);
		// Colour 0 is fully transparent, so pressed rows show no selector highlight.
		list.setSelector(new ColorDrawable(0));
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	private void updateUI(final String periods) {
		// The dialog is built against the embedding activity returned by getParent().
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					data = DataTask.getWeiShuDaXiao(periods);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A new adapter per load replaces every row of the previous list.
							if (data != null) {
								adapter = new WeiShuDaXiaoAdapter(WeiShuDaXiaoActivity.this, data);
								list.setAdapter(adapter);
							} else {
								// A null result shows request_timeout here, while a missing
								// network, found before the fetch starts, shows check_network.
								Toast.makeText(WeiShuDaXiaoActivity.this, R.string.request_timeout,
										Toast.LENGTH_SHORT).show();
							}
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard and moves focus to the temp layout before the count is read.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		temp.setFocusable(true);
		temp.requestFocus();
		String periods = qishu_edit.getText().toString();
		// Only 1 to 999 passes. For example, "20" reloads, "1000" fails the range test, and "2a"
		// throws NumberFormatException; both clear the box. Empty text only prompts.
		if (periods != null && !periods.equals("")) {
			try {
				int period = Integer.parseInt(periods);
				if (period > 0 && period < 1000) {
					StaticsNews.period = periods;
					updateUI(periods);
				} else {
					qishu_edit.setText("");
					Toast.makeText(this, R.string.illegal_input,
							Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				qishu_edit.setText("");
				Toast.makeText(this, R.string.illegal_input, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, R.string.input_period, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
