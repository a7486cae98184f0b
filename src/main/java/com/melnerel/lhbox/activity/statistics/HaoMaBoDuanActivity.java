/*
 * Fetches 號碼波段 statistics for a chosen number of periods and draws them as a hot chart and a cold
 * chart. onCreate seeds the period field from the shared StaticsNews.period and loads at once. The
 * button re-validates the typed value, writes it back to StaticsNews.period and reloads. updateUI
 * shows a progress dialog and fetches into the data field on a worker thread. It then posts to a
 * main-thread Handler that builds both charts and dismisses the dialog whether or not data
 * arrived.
 */
package com.melnerel.lhbox.activity.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.activity.StaticsNews;
import com.melnerel.lhbox.ui.ChartView;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.DataTask;

public class HaoMaBoDuanActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.shengxiaotema);
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		hot = (TextView) findViewById(R.id.hot);
		cold = (TextView) findViewById(R.id.cold);
		hot.setText("號碼波段熱圖");
		cold.setText("號碼波段冷圖");
		oneview = (LinearLayout)findViewById(R.id.one_view);
		twoview = (LinearLayout)findViewById(R.id.two_view);
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	private void updateUI(final String periods) {
		// Built with getParent(), the activity that embeds this one, so the dialog belongs to that
		// outer window.
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this))
			new Thread() {
				public void run() {
					// Written on the worker thread and read only in the runnable posted next,
					// which is queued after this assignment.
					data = DataTask.getHaoMaBoDuan(periods);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (data != null) {        // 波段热图
								ChartView hotChart = new ChartView(HaoMaBoDuanActivity.this);
								// data needs at least four rows: rows 1 and 0 feed the hot chart,
								// rows 3 and 2 the cold chart.
								hotChart.init(data[1], data[0], HaoMaBoDuanActivity.this);
								
								// Old charts are removed first, so each reload replaces the chart
								// instead of stacking a second one beside it.
								if(oneview.getChildCount()>0){
									oneview.removeAllViews();
								}
								oneview.addView(hotChart);
								
								//波段冷图
								ChartView coldChart = new ChartView(HaoMaBoDuanActivity.this);
								coldChart.init(data[3], data[2], HaoMaBoDuanActivity.this);
								
								if(twoview.getChildCount()>0){
									twoview.removeAllViews();
								}
								twoview.addView(coldChart);
							} else {
								Toast.makeText(HaoMaBoDuanActivity.this,
										R.string.check_network,
										Toast.LENGTH_SHORT).show();
							}
							progdialog.dismiss();
						}
					});
				}
			}.start();
		else {
			// Without a network, the dialog is dismissed at once and no thread is started.
			progdialog.dismiss();
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard and moves focus to the temp layout, so the period field loses focus
		// before its value is read.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		temp.setFocusable(true);
		temp.requestFocus();
		String periods = qishu_edit.getText().toString();
		if (periods != null && !periods.equals("")) {
			try {
				int period = Integer.parseInt(periods);
				// Accepts 1 to 999. For example, "30" is stored and reloaded. "0" or "1000" clears
				// the field with the illegal input toast, and "abc" fails parseInt and gets the
				// same treatment.
				if (period > 0 && period < 1000) {
					StaticsNews.period = periods;
					updateUI(periods);
				} else {
					qishu_edit.setText("");
					Toast.makeText(HaoMaBoDuanActivity.this,
							R.string.illegal_input, Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				qishu_edit.setText("");
				Toast.makeText(HaoMaBoDuanActivity.this,
						R.string.illegal_input, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(HaoMaBoDuanActivity.this, R.string.input_period,
					Toast.LENGTH_SHORT).show();
		}
	}

	private CustomProgressDialog progdialog = null;
	private LinearLayout temp;
	private EditText qishu_edit;
	private Button pickdate;
	private String[][] data;
	/**
	 * Created during construction on the main thread, so runnables posted from the worker run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	/** 熱冷圖 */
	private TextView hot, cold;
	private LinearLayout oneview,twoview;
}
