/*
 * Shows fourteen rows of statistic balls for a chosen number of periods. initViews fills the
 * layout array from ids in matching order. updateUI then fetches a three-level array on a worker
 * thread and hands it to a main-thread Handler, which fills row i from data[i] through
 * showTextByBall. Tapping a ball opens a dialog titled with that row's entry from liuhe_titles and
 * showing the ball's count. The period value is shared with the other statistics screens through
 * StaticsNews.period: it is read in onCreate and written when a valid new value is submitted.
 */
package com.melnerel.lhbox.activity.statistics;

import android.app.Activity;
import android.app.Dialog;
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
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.ui.DialogBuilder;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;

/**
 * 六合统计
 */
public class LiuHeTongJiActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.liuhetongji);
		// Loaded before any row can be tapped. titles is indexed by row, so it needs an entry for
		// every row that receives data.
		titles = getResources().getStringArray(R.array.liuhe_titles);
		initViews();
		qishu_edit.setText(StaticsNews.period);
		updateUI(StaticsNews.period);
	}

	private void initViews() {
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		// The array's fourteen slots start null. This loop replaces each slot with the view for
		// the id at the same position, so layout and ids must keep the same length and order.
		int len = layout.length;

		for (int i = 0; i < len; i++) {
			layout[i] = (LinearLayout) findViewById(ids[i]);
		}
	}

	private void updateUI(final String periods) {
		// Built with getParent(), the embedding activity, so the dialog shows in that outer
		// window.
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this))
			new Thread() {
				public void run() {
					// Written on the worker thread and read in the runnable posted next, which is
					// queued after this assignment.
					data = DataTask.getLiuheTongji(periods);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (data != null) {
								int num = data.length;
								// The row count comes from data. It may hold fewer than fourteen
								// tables but not more, or layout[i] would run past the array.
								for (int i = 0; i < num; i++) {
									showTextByBall(layout[i], data[i], i);
								}
							} else {
								// A null result here shows the timeout message. Having no network
								// at all is reported separately below.
								Toast.makeText(LiuHeTongJiActivity.this,
										R.string.request_timeout,
										Toast.LENGTH_SHORT).show();
							}

							progdialog.dismiss();
						}
					});
				}
			}.start();
		else {
			progdialog.dismiss();
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Each child TextView i shows table[i][0] with a colour derived from that value; table must have
	 * at least as many rows as the row layout has children.
	 */
	private void showTextByBall(LinearLayout row, final String[][] table, final int index) {
		int num = row.getChildCount();
		for (int i = 0; i < num; i++) {
			// Copied to a final local so the click listener reads its own ball rather than the loop
			// variable.
			final int ball = i;
			final TextView text = (TextView) row.getChildAt(i);
			text.setText(table[i][0]);
			text.setBackgroundResource(ConverterMgr.getColor(table[i][0]));
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// index picks the row title and ball picks the entry in that row's table. For
					// example, table[ball] = {"12","4"} gives the message 12統計的次數：4.
					new DialogBuilder(LiuHeTongJiActivity.this).setTitle(titles[index])
							.setButton("確定", new DialogBuilder.DialogListener() {

								@Override
								public void onDialogButtonClick(Dialog dialog, int which) {
									dialog.dismiss();
								}
							}).setMessage(table[ball][0] + "統計的次數：" + table[ball][1]).create().show();
				}
			});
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
				// Same 1 to 999 rule as the other statistics screens. Out-of-range or non-numeric
				// input clears the field and shows the illegal input toast.
				if (period > 0 && period < 1000) {
					StaticsNews.period = periods;
					updateUI(periods);
				} else {
					qishu_edit.setText("");
					Toast.makeText(LiuHeTongJiActivity.this,
							R.string.illegal_input, Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				qishu_edit.setText("");
				Toast.makeText(LiuHeTongJiActivity.this,
						R.string.illegal_input, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(LiuHeTongJiActivity.this, R.string.input_period,
					Toast.LENGTH_SHORT).show();
		}
	}

	private CustomProgressDialog progdialog = null;
	private LinearLayout temp;
	private EditText qishu_edit;
	private Button pickdate;
	/**
	 * One String[][] per row: for child j of row i, data[i][j][0] is the label shown and
	 * data[i][j][1] is its count.
	 */
	private String[][][] data;
	private Handler handler = new Handler();

	private LinearLayout layout_1, layout_2, layout_3,
			layout_4, layout_5, layout_6, layout_7, layout_8, layout_9,
			layout_10, layout_11, layout_12, layout_13, layout_14;

	private LinearLayout[] layout = { layout_1, layout_2, layout_3, layout_4,
			layout_5, layout_6, layout_7, layout_8, layout_9, layout_10,
			layout_11, layout_12, layout_13, layout_14 };

	private int[] ids = { R.id.layout_one, R.id.layout_two, R.id.layout_three,
			R.id.layout_four, R.id.layout_five, R.id.layout_six,
			R.id.layout_seven, R.id.layout_eight, R.id.layout_nine,
			R.id.layout_ten, R.id.layout_eleven, R.id.layout_twelve,
			R.id.layout_thirteen, R.id.layout_fourteen };
	private String[] titles;
}
