/*
 * Loads the special-number history for a chosen count of periods and draws it as two ChartViewTwo
 * charts, hot and cold, each inside its own HorizontalScrollView. onCreate starts from the shared
 * static StaticsNews.period and loads immediately. onClick checks a typed count, saves it back to
 * that static and reloads. updateUI does the DataTask fetch on a worker thread and hands the
 * result to the UI thread through handler, with a progress dialog shown until it finishes.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.activity.StaticsNews;
import com.melnerel.lhbox.ui.ChartViewTwo;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.DataTask;

public class TeMaLiShiActivity extends Activity implements View.OnClickListener {

	private LinearLayout temp;

	private EditText qishu_edit;

	private Button pickdate;

	/**
	 * Created on the main thread with the activity, so posted runnables touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Held as fields. Each successful load replaces both with new instances.
	 */
	private ChartViewTwo hotChart;
	
	private ChartViewTwo coldChart;

	/**
	 * Rows 1/0 go to the hot chart and rows 3/2 to the cold chart, so a non-null result is read up
	 * to index 3.
	 */
	private String[][] data;
	
	private HorizontalScrollView scrollView;
	
	private HorizontalScrollView scrollViewTwo;
	
	private TextView hot;
	
	private TextView cold;
	
	private CustomProgressDialog progdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.temalishi);
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		hot = (TextView) findViewById(R.id.hot);
		cold = (TextView) findViewById(R.id.cold);
		scrollView = (HorizontalScrollView)findViewById(R.id.srollview);
		scrollViewTwo = (HorizontalScrollView)findViewById(R.id.srollviewtwo);
		hot.setText("特碼歷史熱圖");
		cold.setText("特碼歷史冷圖");
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	/**
	 * Every call shows a new dialog and dismisses it on each outcome: no network, null data or
	 * charts drawn.
	 */
	private void updateUI(final String periods) {
		// The dialog uses the embedding activity from getParent() as its context.
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					data = DataTask.getTeMaLiShi(periods);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (data != null) {
								hotChart = new ChartViewTwo(TeMaLiShiActivity.this);
								hotChart.init(data[1], data[0],TeMaLiShiActivity.this);
								// A HorizontalScrollView takes only one direct child and throws
								// IllegalStateException on a second addView, so the previous chart
								// must be removed on every reload.
								if(scrollView.getChildCount() > 0){
									scrollView.removeAllViews();
								}
								scrollView.addView(hotChart);
								coldChart = new ChartViewTwo(TeMaLiShiActivity.this);
								if(scrollViewTwo.getChildCount() > 0){
									scrollViewTwo.removeAllViews();
								}
								scrollViewTwo.addView(coldChart);
								// The cold chart is initialised after being attached, while the
								// hot chart is initialised before; both steps happen in the same
								// posted runnable.
								coldChart.init(data[3], data[2],TeMaLiShiActivity.this);
							} else {
								// A null fetch result keeps the previous charts and is shown as a
								// network message.
								Toast.makeText(TeMaLiShiActivity.this, R.string.check_network,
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
		// Closes the soft keyboard and moves focus to the temp layout, so the edit box is no
		// longer focused.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		temp.setFocusable(true);
		temp.requestFocus();
		String periods = qishu_edit.getText().toString();
		// Range is 1 to 999. "50" reloads with 50 periods, "999" is the largest count accepted,
		// "1000" is rejected, and "x" throws NumberFormatException; both rejections clear the box.
		// Empty text only asks for a period.
		if (periods != null && !periods.equals("")) {
			try {
				int period = Integer.parseInt(periods);
				if (period > 0 && period < 1000) {
					// Saved to the shared static before the reload, so other statistics screens
					// reuse this count.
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
