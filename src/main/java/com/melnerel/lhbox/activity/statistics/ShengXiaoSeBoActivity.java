/*
 * Builds one row of number cells per item from DataTask.getShengXiaoSeBo for the shared period
 * count in StaticsNews.period. onCreate starts the only load; a worker thread fetches into data
 * and posts to the main thread, which adds twelve rows to the layout or shows a network toast.
 * Each row has a label cell followed by one coloured cell per comma-separated number.
 */
package com.melnerel.lhbox.activity.statistics;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.activity.StaticsNews;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;

public class ShengXiaoSeBoActivity extends Activity {

	/**
	 * Reused as the row under construction; each loop pass assigns a new LinearLayout to it.
	 */
	private LinearLayout row;
	/**
	 * Sizes are converted from dp to pixels once, when the activity is constructed.
	 */
	int ballSize = ConverterMgr.dip2px(28);
	int text_size = ConverterMgr.dip2px(15);
	int pad = ConverterMgr.dip2px(4);
	private CustomProgressDialog progdialog = null;
	private Handler handler = new Handler();
	private LinearLayout layout_view;
	
	String[][] data = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.shengxiaosebo);
		
		layout_view = (LinearLayout) findViewById(R.id.layout);
		updateUI(StaticsNews.period);
	}

	private void updateUI(final String period){
		// Made with the parent activity from getParent() as context and shown before the network
		// check.
		progdialog = CustomProgressDialog.createDialog(getParent()); 
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					// Any fetch failure leaves data null, which the posted Runnable reports as a
					// network problem.
					try {
						data = DataTask.getShengXiaoSeBo(period);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					handler.post(new Runnable() {

						public void run() {
							if (data == null) {
								Toast.makeText(ShengXiaoSeBoActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
								progdialog.dismiss();
								return;
							}
							// Assumes data has at least twelve rows, each with two columns.
							for (int i = 0; i < 12; i++) {
								row = new LinearLayout(ShengXiaoSeBoActivity.this);
								row.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								// This margin and the cell left margin are raw pixels, while cell
								// size and padding are converted from dp.
								rowParams.bottomMargin = 20;
								row.setLayoutParams(rowParams);

								String numbers = data[i][1];
								// A row whose number field is empty gets no cells but is still
								// added below, leaving a blank row with its margin.
								if (!numbers.equals("")) {
									String[] nums = numbers.split(",");
									// Loops one past the number count: for "3,15,27" it makes four
									// cells, the label first and then one per number.
									for (int j = 0; j < nums.length + 1; j++) {
										TextView text = new TextView(ShengXiaoSeBoActivity.this);
										text.setPadding(0, 0, 0, pad);
										text.setGravity(Gravity.CENTER);
										text.setTypeface(Typeface.DEFAULT_BOLD,
												Typeface.BOLD);
										text.setTextSize(15);
										text.setTextColor(Color.BLACK);
										LinearLayout.LayoutParams ballParams = new LinearLayout.LayoutParams(
												ballSize, ballSize);
										ballParams.leftMargin = 20;

										text.setLayoutParams(ballParams);
										if (j == 0) {
											text.setTextColor(getResources().getColor(
													R.color.qishu));
											// The label cell takes the first column, in the qishu
											// colour and with no background.
											text.setText(data[i][0]);
										} else {
											// Number j-1 is shown because cell 0 holds the label;
											// its background comes from ConverterMgr.getColor on
											// the same number.
											text.setText(ConverterMgr
													.padTwoDigits(nums[j - 1]));
											text.setBackgroundResource(ConverterMgr.getColor(nums[j - 1]));
										}
										row.addView(text);
									}
								}
								layout_view.addView(row);
							}
							// Dismissed only after all rows are added; the null path dismisses
							// before returning.
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(ShengXiaoSeBoActivity.this, R.string.check_network,Toast.LENGTH_SHORT).show();
		}
	}
}
