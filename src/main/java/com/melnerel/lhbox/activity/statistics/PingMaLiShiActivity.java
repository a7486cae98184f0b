/*
 * Fetches the statistics behind the 平碼歷史 hot and cold charts for a chosen number of periods. Each
 * chart sits in its own horizontal scroll view. Like the other statistics screens, onCreate seeds
 * the input from StaticsNews.period and loads at once, and a valid submit writes the new value
 * back before reloading. updateUI runs DataTask.getPingMaLiShi off the main thread. It then posts
 * the chart building to a Handler bound to the UI thread, which dismisses the progress dialog on
 * both outcomes.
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

/**
 * 平码历史
 */
public class PingMaLiShiActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Reuses the temalishi layout, and the headings set below relabel it for this screen.
		setContentView(R.layout.temalishi);
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		hot = (TextView) findViewById(R.id.hot);
		cold = (TextView) findViewById(R.id.cold);
		scrollView = (HorizontalScrollView) findViewById(R.id.srollview);
		scrollViewTwo= (HorizontalScrollView) findViewById(R.id.srollviewtwo);	
		hot.setText("平碼歷史熱圖");
		cold.setText("平碼歷史冷圖");
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	private void updateUI(final String periods) {
		// Built with getParent(), the embedding activity, so the dialog belongs to that outer
		// window.
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this))
			new Thread() {
				public void run() {
					// Written on the worker thread and read in the runnable posted next, which is
					// queued after this assignment.
					data = DataTask.getPingMaLiShi(periods);
					
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (data != null) {
								hotChart=new ChartViewTwo(PingMaLiShiActivity.this);
								// Rows 1 and 0 feed the hot chart and rows 3 and 2 the cold chart,
								// so data needs at least four rows.
								hotChart.init(data[1], data[0], PingMaLiShiActivity.this);
								// A scroll view holds a single child, so the previous chart must
								// be removed before a reload adds the new one.
								if(scrollView.getChildCount() > 0){
									scrollView.removeAllViews();
								}
								scrollView.addView(hotChart);
								
								coldChart= new ChartViewTwo(PingMaLiShiActivity.this);
								
								if(scrollViewTwo.getChildCount()>0){
									scrollViewTwo.removeAllViews();
								
								}
								scrollViewTwo.addView(coldChart);
								
								coldChart.init(data[3], data[2], PingMaLiShiActivity.this);
							} else {
								Toast.makeText(PingMaLiShiActivity.this,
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
		// before it is read.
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
				// Accepts 1 to 999. For example, "120" is stored in StaticsNews.period and
				// reloaded, while "0", "1000" or non-numeric text clears the field.
				if (period > 0 && period < 1000) {
					StaticsNews.period = periods;
					updateUI(periods);
				} else {
					qishu_edit.setText("");
					Toast.makeText(PingMaLiShiActivity.this,
							R.string.illegal_input, Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				qishu_edit.setText("");
				Toast.makeText(PingMaLiShiActivity.this,
						R.string.illegal_input, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(PingMaLiShiActivity.this, R.string.input_period,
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
	/** 热冷图显示 */
	private TextView hot, cold;
	private HorizontalScrollView scrollView;
	/**
	 * Replaced by new instances on each successful load; the previous charts are dropped from
	 * their scroll views.
	 */
	private ChartViewTwo hotChart;
	private ChartViewTwo coldChart;
	private HorizontalScrollView scrollViewTwo;
}
