/*
 * Shows a history chart of 正碼總分 for a number of periods the user types in. onCreate fills the
 * input from the shared StaticsNews.period and loads the chart at once. onClick checks the typed
 * value, writes it back to StaticsNews.period and reloads. updateUI shows a progress dialog and
 * fetches rows through DataTask on a worker thread. It then posts to the main-thread handler,
 * which either swaps the chart into oneview or shows a network toast. The data field is written by
 * the worker and read by the posted runnable.
 */
package com.melnerel.lhbox.activity.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ZhengMaZongFenActivity extends Activity implements OnClickListener{
	private LinearLayout temp;
	private EditText qishu_edit;
	private Button pickdate;
	private TextView hot;
	private Handler handler = new Handler();
	
	private LinearLayout oneview;
	private LinearLayout twoview;
	
	private String[][] data;
	
	private CustomProgressDialog progdialog = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.shengxiaotema);
		temp = (LinearLayout) findViewById(R.id.temp_layout);
		qishu_edit = (EditText) findViewById(R.id.qishu_edit);
		pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
		hot = (TextView) findViewById(R.id.hot);
		hot.setText("正碼總分歷史圖");
		
		oneview = (LinearLayout) findViewById(R.id.one_view);
		twoview = (LinearLayout) findViewById(R.id.two_view);
		
		qishu_edit.setText(StaticsNews.period);
		
		updateUI(StaticsNews.period);
	}
	
	private void updateUI(final String periods){
		 // The dialog is built from getParent(), the activity that embeds this one, rather than
		 // from this activity.
		 progdialog = CustomProgressDialog.createDialog(getParent());
		 progdialog.setMessage("");
		 progdialog.show();
		 
		 // When no network is found, no thread starts and the dialog is closed straight away.
		 if(CheckNetwork.isNetworkAvailable(this)){
			 new Thread(){
				@Override
				public void run() {
					// The fetch runs off the main thread, and its result is stored in the field so
					// the posted runnable can read it.
					data = DataTask.getZhengMaZongFen(periods);
					
					// The handler was created on the main thread when the activity was built, so
					// view changes made here run on that thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(data != null){
								ChartView view1 = new ChartView(ZhengMaZongFenActivity.this);
								// Row 1 of the result is passed first and row 0 second.
								view1.init(data[1], data[0], ZhengMaZongFenActivity.this);
								// Old views are cleared so that a new query replaces the chart
								// instead of stacking a second one below it.
								if(oneview.getChildCount() > 0){
									oneview.removeAllViews();
								}
								oneview.addView(view1);
								
							}else{
								Toast.makeText(ZhengMaZongFenActivity.this, R.string.check_network, 
										Toast.LENGTH_SHORT).show();
							}
							// The dialog is closed on both the success and the failure path.
							progdialog.dismiss();
						}
					});
				}
			}.start();
		 }else{
			 progdialog.dismiss();
			 Toast.makeText(this, R.string.check_network, 
						Toast.LENGTH_SHORT).show();
		 }
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard and moves focus to the temp layout, so the edit box stops taking
		// input.
		if(getCurrentFocus() != null){
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
				      InputMethodManager.HIDE_NOT_ALWAYS);
		}
		temp.setFocusable(true);
		temp.requestFocus();
		
		String periods = qishu_edit.getText().toString();
		// Empty input gives the input_period toast and makes no request.
		if(periods != null && !periods.equals("")){
			try{
				// The raw text is what gets stored and sent, so "050" passes as 50 but stays
				// "050".
				int period = Integer.parseInt(periods);
				// Only 1 to 999 is accepted. "0" or "1000" clears the box with the illegal_input
				// toast, and "abc" reaches the same handling through NumberFormatException.
				if(period > 0 && period < 1000){
					//save to static variable 
					StaticsNews.period = periods;
					
					//update local UI 
					updateUI(periods);
				}else{
					qishu_edit.setText("");
					Toast.makeText(ZhengMaZongFenActivity.this, R.string.illegal_input, 
							Toast.LENGTH_SHORT).show();
				}
				
			}catch(NumberFormatException e){
				qishu_edit.setText("");
				Toast.makeText(ZhengMaZongFenActivity.this, R.string.illegal_input, 
						Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(ZhengMaZongFenActivity.this, R.string.input_period, 
					Toast.LENGTH_SHORT).show();
		}
	}
}
