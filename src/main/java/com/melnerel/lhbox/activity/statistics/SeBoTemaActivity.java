/*
 * Shows two charts for a period count, fetched through DataTask.getSeBoTeMa. onCreate fills the
 * edit box from StaticsNews.period and loads at once; the button validates the box, writes the
 * accepted count back to StaticsNews.period and reloads. Loading runs the fetch on a worker thread
 * that stores the result in data, then posts to the main thread to rebuild both charts or report a
 * network problem.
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

public class SeBoTemaActivity extends Activity implements OnClickListener{
	/**
	 * Created on the main thread with the activity, so work posted to it runs on the main thread.
	 */
	private Handler handler = new Handler();
	private TextView hot;
	private TextView cold;
	private EditText qishu_edit;
	private Button pickdate;
	private LinearLayout oneview;
	private LinearLayout twoview;
	private LinearLayout temp;
	private CustomProgressDialog progdialog = null;
	/**
	 * Assigned by the worker thread and read in the posted Runnable; a later refresh replaces it.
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
        hot.setText("色波特碼熱圖");
        cold.setText("色波特碼冷圖");
        oneview = (LinearLayout) findViewById(R.id.one_view);
        twoview = (LinearLayout) findViewById(R.id.two_view);
        // The shared count links this screen to its siblings: a value accepted on one is shown
        // here on open.
        qishu_edit.setText(StaticsNews.period);
        updateUI(StaticsNews.period);
	}

	private void updateUI(final String periods) {
		// A fresh dialog per call, created on the parent activity from getParent().
		progdialog = CustomProgressDialog.createDialog(getParent()); 
		progdialog.setMessage("");
		progdialog.show();
		// Checked before starting the thread; with no network only the toast and dismissal happen.
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					data = DataTask.getSeBoTeMa(periods);
					handler.post(new Runnable() {
						public void run() {
							if (data != null) {
								ChartView one = new ChartView(SeBoTemaActivity.this);
								// Rows 1 and 0 go to the first chart and rows 3 and 2 to the
								// second, so a non-null result needs at least four rows.
								one.init(data[1], data[0], SeBoTemaActivity.this);
								// Old charts are removed first so repeated refreshes keep a single
								// chart in each container.
								if (oneview.getChildCount() > 0)
									oneview.removeAllViews();
								oneview.addView(one);
								
								ChartView two = new ChartView(SeBoTemaActivity.this);
								two.init(data[3], data[2], SeBoTemaActivity.this);
								if (twoview.getChildCount() > 0)
									twoview.removeAllViews();
								twoview.addView(two);
							} else {
								Toast.makeText(SeBoTemaActivity.this,R.string.check_network, Toast.LENGTH_SHORT).show();
							}
							// Runs after either branch, so the dialog closes on success and
							// failure alike.
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(SeBoTemaActivity.this, R.string.check_network,Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View arg0) {
		if(getCurrentFocus()!=null){  
			 ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
	                getCurrentFocus().getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);   
       }        
		// Focus goes to the holder layout, pulling it off the edit box once the keyboard is
		// hidden.
		temp.setFocusable(true); 
		temp.requestFocus(); 
		String periods = qishu_edit.getText().toString(); 
		// Example: "7" is accepted; "0" and "1000" fail the range check and clear the box; "7.5"
		// throws and clears it; "" asks for a period.
		if(periods != null && !periods.equals("")){ 
			try{ 
				int period = Integer.parseInt(periods); 
				if(period > 0 && period < 1000){
					// Written only after validation so the shared count never holds a rejected
					// value.
					StaticsNews.period = periods;
					updateUI(periods); 
				}else{ 
					qishu_edit.setText(""); 
					Toast.makeText(SeBoTemaActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show();
				} 
			}catch(NumberFormatException e){ 
				qishu_edit.setText(""); 
				Toast.makeText(SeBoTemaActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show(); 
			}     
		}else{ 
			Toast.makeText(SeBoTemaActivity.this, R.string.input_period,Toast.LENGTH_SHORT).show(); 
		} 
	}
}
