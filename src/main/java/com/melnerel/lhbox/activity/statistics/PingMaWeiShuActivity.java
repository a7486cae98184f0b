/*
 * Shows two charts for a period count typed by the user, fetched through DataTask.getPingMaWeiShu.
 * onCreate loads the count shared in StaticsNews.period, and each valid press of the button stores
 * a new count there and calls updateUI again. updateUI fetches on a worker thread into the data
 * field, then posts a Runnable to the main thread that swaps in fresh charts and dismisses the
 * progress dialog.
 */
package com.melnerel.lhbox.activity.statistics;

import android.app.Activity;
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

public class PingMaWeiShuActivity extends Activity implements OnClickListener{
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted from the
	 * worker thread run where views may be changed.
	 */
	private Handler handler = new Handler();
	private TextView hot;
	private TextView cold;
	private EditText qishu_edit;
	private Button pickdate;
	private LinearLayout oneview;
	private LinearLayout twoview;
	private CustomProgressDialog progdialog = null;
	private LinearLayout temp;
	/**
	 * Result of the latest fetch, written by the worker thread and read by the posted Runnable;
	 * each refresh overwrites it.
	 */
	private String[][] data;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.shengxiaotema);
        
        temp = (LinearLayout) findViewById(R.id.temp_layout);
        qishu_edit = (EditText) findViewById(R.id.qishu_edit);
        pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
        hot = (TextView) findViewById(R.id.hot);
        cold = (TextView) findViewById(R.id.cold);
        hot.setText("平碼尾數熱圖");
        cold.setText("平碼尾數冷圖");
        oneview = (LinearLayout) findViewById(R.id.one_view);
        twoview = (LinearLayout) findViewById(R.id.two_view);
        // Filling the box from the shared count makes the screen open with the last value accepted
        // on any screen that writes StaticsNews.period.
        qishu_edit.setText(StaticsNews.period);
        updateUI(StaticsNews.period);
	}

	private void updateUI(final String periods) {
		// A new dialog is made on every call, with the parent activity from getParent() as its
		// context.
		progdialog = CustomProgressDialog.createDialog(getParent()); 
		progdialog.setMessage("");
		progdialog.show();
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					data = DataTask.getPingMaWeiShu(periods);
					handler.post(new Runnable() {
						public void run() {
							if (data != null) {
								ChartView one = new ChartView(PingMaWeiShuActivity.this);
								// A non-null result must have at least four rows: rows 1 and 0
								// feed the first chart, rows 3 and 2 the second.
								one.init(data[1], data[0], PingMaWeiShuActivity.this);
								// Clearing the old chart first makes a refresh replace it instead
								// of stacking a second chart below.
								if (oneview.getChildCount() > 0)
									oneview.removeAllViews();
								oneview.addView(one);
								
								ChartView two = new ChartView(PingMaWeiShuActivity.this);
								two.init(data[3], data[2], PingMaWeiShuActivity.this);
								if (twoview.getChildCount() > 0)
									twoview.removeAllViews();
								twoview.addView(two);
							} else {
								Toast.makeText(PingMaWeiShuActivity.this,R.string.check_network, Toast.LENGTH_SHORT).show();
							}
							// Reached on both success and failure, so the dialog never stays open
							// after a fetch.
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(PingMaWeiShuActivity.this, R.string.check_network,Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View arg0) {
		if(getCurrentFocus()!=null){  
			 ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
	                getCurrentFocus().getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);   
        }        
		// Moving focus to the holder layout takes it off the edit box after the keyboard is
		// hidden.
		temp.setFocusable(true); 
		temp.requestFocus(); 
		String periods = qishu_edit.getText().toString(); 
		// For example, "12" is stored and fetched, "0" or "1000" fail the range and clear the box,
		// "abc" or "99999999999" throw NumberFormatException and clear it, and an empty box only
		// asks for a period.
		if(periods != null && !periods.equals("")){ 
			try{ 
				int period = Integer.parseInt(periods); 
				if(period > 0 && period < 1000){ 
					// The shared count changes only after validation, so sibling screens never
					// read a rejected value.
					StaticsNews.period = periods;
					updateUI(periods); 
				}else{ 
					qishu_edit.setText(""); 
					Toast.makeText(PingMaWeiShuActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show();
				} 
			}catch(NumberFormatException e){ 
				qishu_edit.setText(""); 
				Toast.makeText(PingMaWeiShuActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show(); 
			}     
		}else{ 
			Toast.makeText(PingMaWeiShuActivity.this, R.string.input_period,Toast.LENGTH_SHORT).show(); 
		} 
	}
}
