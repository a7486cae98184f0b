/*
 * Draws one ChartView chart of the special number's two-sided analysis over a chosen count of
 * periods. The period count comes from the static StaticsNews.period on start and is written back
 * there when the user submits a valid value. updateUI fetches on a worker thread through DataTask
 * and posts the chart setup to the main thread via handler, with a progress dialog shown
 * meanwhile.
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

public class TeMaLiangMianActivity extends Activity implements View.OnClickListener {

	private LinearLayout temp;

	private EditText qishu_edit;

	private Button pickdate;

	/**
	 * Created on the main thread, so its posted runnable runs where views may be changed.
	 */
	private Handler handler = new Handler();

	private LinearLayout oneview;

	/**
	 * Only rows 1 and 0 are read, passed to the chart in that order.
	 */
	private String[][] data;
	
	private TextView hot;
	
	private CustomProgressDialog progdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Reuses the zodiac screen's layout but sets only its hot title and fills only one_view;
		// the layout's second title and container are left as inflated.
		setContentView(R.layout.shengxiaotema);
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		hot = (TextView) findViewById(R.id.hot);
		hot.setText("特碼兩面分析圖");
		oneview = (LinearLayout) findViewById(R.id.one_view);
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	/**
	 * The dialog is dismissed on every path: no network, null data or chart drawn.
	 */
	private void updateUI(final String periods) {
		// The dialog is built with the embedding activity from getParent() as its context.
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					data = DataTask.getTeMaLiangMian(periods);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A null result keeps any earlier chart and shows the network message.
							if (data != null) {
								ChartView view1 = new ChartView(TeMaLiangMianActivity.this);
								view1.init(data[1], data[0],TeMaLiangMianActivity.this);
								// Removes the earlier chart so that each reload shows a single
								// chart.
								if(oneview.getChildCount() > 0){
									oneview.removeAllViews();
								}
								oneview.addView(view1);
							} else {
								Toast.makeText(TeMaLiangMianActivity.this, R.string.check_network,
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
		// Accepts 1 to 999. For example, "12" reloads, while "-3", "0" and "1000" fail the range
		// check and "1.5" throws NumberFormatException; both clear the box with illegal_input.
		// Empty text only prompts.
		if (periods != null && !periods.equals("")) {
			try {
				int period = Integer.parseInt(periods);
				if (period > 0 && period < 1000) {
					// Stored before reloading, so the shared count follows the user's latest valid
					// entry.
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
