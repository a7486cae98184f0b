/*
 * Fetches special-number last-digit statistics for a chosen count of periods and draws them as two
 * ChartView charts, titled hot and cold, using the zodiac screen's layout. onCreate takes the
 * count from the static StaticsNews.period and loads straight away. The button handler checks a
 * new count, stores it back and reloads. updateUI runs DataTask on a worker thread and posts the
 * chart building to the UI thread through handler, with a progress dialog covering the load.
 */
package com.melnerel.lhbox.activity.statistics;

import android.app.Activity;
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

public class TeMaWeiShuActivity extends Activity implements View.OnClickListener {

	private LinearLayout temp;

	private EditText qishu_edit;

	private Button pickdate;

	/**
	 * Tied to the main thread because it is created with the activity, so posted chart code runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();

	private LinearLayout oneview;

	private LinearLayout twoview;

	/**
	 * Rows 1/0 feed the first chart and rows 3/2 the second, so at least four rows are needed when
	 * the result is non-null.
	 */
	private String[][] data;
	
	private TextView hot;
	
	private TextView cold;
	
	private CustomProgressDialog progdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Same layout as the zodiac screen; only the titles and the data source differ.
		setContentView(R.layout.shengxiaotema);
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		hot = (TextView) findViewById(R.id.hot);
		cold = (TextView) findViewById(R.id.cold);
		hot.setText("特碼尾數熱圖");
		cold.setText("特碼尾數冷圖");
		oneview = (LinearLayout) findViewById(R.id.one_view);
		twoview = (LinearLayout) findViewById(R.id.two_view);
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	/**
	 * Shows the dialog, then fetches on a new thread. With no network it dismisses the dialog at
	 * once and shows a toast instead.
	 */
	private void updateUI(final String periods) {
		// getParent() supplies the embedding activity as the dialog's context.
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					data = DataTask.getTeMaWeiShu(periods);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A null result leaves the previous charts and shows the network
							// message.
							if (data != null) {
								ChartView view1 = new ChartView(TeMaWeiShuActivity.this);
								view1.init(data[1], data[0],
										TeMaWeiShuActivity.this);
								// Each container is emptied before adding, so a reload shows one
								// chart per container.
								if (oneview.getChildCount() > 0) {
									oneview.removeAllViews();
								}
								oneview.addView(view1);
								ChartView view2 = new ChartView(
										TeMaWeiShuActivity.this);
								view2.init(data[3], data[2],
										TeMaWeiShuActivity.this);
								if (twoview.getChildCount() > 0) {
									twoview.removeAllViews();
								}
								twoview.addView(view2);
							} else {
								Toast.makeText(TeMaWeiShuActivity.this, R.string.check_network,
										Toast.LENGTH_SHORT).show();
							}
							// Closes the dialog after either branch of the posted runnable.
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
		// Drops the soft keyboard and moves focus to the temp layout so the edit box loses focus.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		temp.setFocusable(true);
		temp.requestFocus();
		String periods = qishu_edit.getText().toString();
		// Valid counts are 1 to 999. For example, "100" reloads, "0" or "5000" fail the range
		// test, and "ten" throws NumberFormatException; both clear the box with illegal_input.
		// Empty input only asks for a period.
		if (periods != null && !periods.equals("")) {
			try {
				int period = Integer.parseInt(periods);
				if (period > 0 && period < 1000) {
					// Saved to the shared static first, so other statistics screens pick up the
					// same count.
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
