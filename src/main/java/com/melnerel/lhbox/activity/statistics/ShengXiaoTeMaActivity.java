/*
 * Fetches zodiac special-number statistics for a chosen count of periods and draws them as two
 * ChartView charts, titled hot and cold. onCreate reads the count from the static
 * StaticsNews.period, shows it in the edit box and loads at once. The button handler checks a new
 * count, writes it back to StaticsNews.period and reloads. updateUI runs the DataTask fetch on a
 * worker thread and posts the chart building back through handler, with a progress dialog shown
 * for the whole load.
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

public class ShengXiaoTeMaActivity extends Activity implements View.OnClickListener {

	private LinearLayout temp;

	private EditText qishu_edit;

	private Button pickdate;

	/**
	 * Built when the activity is constructed on the main thread, so runnables posted to it run on
	 * the UI thread, where views may be changed.
	 */
	private Handler handler = new Handler();

	private LinearLayout oneview;

	private LinearLayout twoview;

	/**
	 * Rows from DataTask. Rows 1/0 feed the first chart and rows 3/2 the second, so a non-null
	 * result must hold at least four rows.
	 */
	private String[][] data;
	
	private TextView hot;
	
	private TextView cold;
	
	private CustomProgressDialog progdialog = null;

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
		hot.setText("生肖特碼熱圖");
		cold.setText("生肖特碼冷圖");
		oneview = (LinearLayout) findViewById(R.id.one_view);
		twoview = (LinearLayout) findViewById(R.id.two_view);
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	/**
	 * Shows the dialog first. It then either fetches on a new thread or, with no network,
	 * dismisses the dialog at once and shows a toast, so each path ends in exactly one dismiss.
	 */
	private void updateUI(final String periods) {
		// getParent() returns the activity this one is embedded in, and the dialog is built
		// against that activity rather than this one.
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					data = DataTask.getShengXiaoTeMa(periods);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A null result is reported as a network problem, and the charts from
							// the last load stay on screen.
							if (data != null) {
								ChartView view1 = new ChartView(ShengXiaoTeMaActivity.this);
								view1.init(data[1], data[0],
										ShengXiaoTeMaActivity.this);
								// Clearing the container first makes a reload replace the old
								// chart instead of stacking a second one under it.
								if (oneview.getChildCount() > 0) {
									oneview.removeAllViews();
								}
								oneview.addView(view1);
								ChartView view2 = new ChartView(
										ShengXiaoTeMaActivity.this);
								view2.init(data[3], data[2],
										ShengXiaoTeMaActivity.this);
								if (twoview.getChildCount() > 0) {
									twoview.removeAllViews();
								}
								twoview.addView(view2);
							} else {
								Toast.makeText(ShengXiaoTeMaActivity.this, R.string.check_network,
										Toast.LENGTH_SHORT).show();
							}
							// Runs after both branches, so the dialog closes whether or not data
							// came back.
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
		// Hides the soft keyboard and moves focus to the temp layout, so the edit box loses focus
		// before its text is read.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		temp.setFocusable(true);
		temp.requestFocus();
		String periods = qishu_edit.getText().toString();
		// Only whole numbers from 1 to 999 pass. For example, "30" loads 30 periods. "0" or "1000"
		// fail the range test, and "abc" or " 30" throw NumberFormatException; both cases clear
		// the box and show illegal_input. Empty input only prompts for a period.
		if (periods != null && !periods.equals("")) {
			try {
				int period = Integer.parseInt(periods);
				if (period > 0 && period < 1000) {
					// The count is stored before loading, so other screens that read
					// StaticsNews.period start from the same value.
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
