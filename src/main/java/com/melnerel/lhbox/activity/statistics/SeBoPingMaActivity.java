/*
 * Shows two charts for a period count, fetched through DataTask.getSeBoPingMa. The count starts
 * from the shared StaticsNews.period; a valid button press stores the new count there and reruns
 * updateUI. updateUI shows a progress dialog, fetches on a new thread into the data field, then
 * posts to the main thread to replace both charts or show a network toast, dismissing the dialog
 * either way.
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

public class SeBoPingMaActivity extends Activity implements OnClickListener{
	/**
	 * Bound to the main thread at construction, so the posted Runnable can touch the chart
	 * layouts.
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
	 * Shared between the worker thread, which assigns it, and the posted Runnable, which reads it.
	 */
	private String[][] data;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.shengxiaotema);
        
        qishu_edit = (EditText) findViewById(R.id.qishu_edit);
        pickdate = (Button) findViewById(R.id.pickdate);
		pickdate.setOnClickListener(this);
        hot = (TextView) findViewById(R.id.hot);
        cold = (TextView) findViewById(R.id.cold);
        temp = (LinearLayout) findViewById(R.id.temp_layout);
        hot.setText("色波平碼熱圖");
        cold.setText("色波平碼冷圖");
        oneview = (LinearLayout) findViewById(R.id.one_view);
        twoview = (LinearLayout) findViewById(R.id.two_view);
        qishu_edit.setText(StaticsNews.period);
        // The first fetch runs straight from onCreate with the shared count, before any button
        // press.
        updateUI(StaticsNews.period);
	}

	private void updateUI(final String periods) {
		// Each call makes a fresh dialog using the parent activity returned by getParent().
		progdialog = CustomProgressDialog.createDialog(getParent()); 
		progdialog.setMessage("");
		progdialog.show();
		// Without a network the thread is skipped and the dialog is dismissed right away.
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					data = DataTask.getSeBoPingMa(periods);
					handler.post(new Runnable() {
						public void run() {
							if (data != null) {
								ChartView one = new ChartView(SeBoPingMaActivity.this);
								// Rows 1 and 0 build the first chart and rows 3 and 2 the second,
								// so a non-null result needs four rows or more.
								one.init(data[1], data[0], SeBoPingMaActivity.this);
								// Removing the previous chart keeps one chart per container across
								// refreshes.
								if (oneview.getChildCount() > 0)
									oneview.removeAllViews();
								oneview.addView(one);
								
								ChartView two = new ChartView(SeBoPingMaActivity.this);
								two.init(data[3], data[2], SeBoPingMaActivity.this);
								if (twoview.getChildCount() > 0)
									twoview.removeAllViews();
								twoview.addView(two);
							} else {
								Toast.makeText(SeBoPingMaActivity.this,R.string.check_network, Toast.LENGTH_SHORT).show();
							}
							// Dismissed whether the charts were built or the toast shown.
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(SeBoPingMaActivity.this, R.string.check_network,Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View arg0) {
		if(getCurrentFocus()!=null){  
			 ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
	                getCurrentFocus().getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);   
        }        
		// Focus moves to the holder layout so the edit box loses it along with the keyboard.
		temp.setFocusable(true); 
		temp.requestFocus(); 
		String periods = qishu_edit.getText().toString(); 
		// Traced: "30" passes and refreshes; "-5" and "1000" parse but fail the range; "1x" throws
		// and is cleared; "" gives the input_period toast.
		if(periods != null && !periods.equals("")){ 
			try{ 
				int period = Integer.parseInt(periods); 
				if(period > 0 && period < 1000){ 
					// Stored only once the value is in range, so other screens reading the shared
					// count get an accepted value.
					StaticsNews.period = periods;
					updateUI(periods); 
				}else{ 
					qishu_edit.setText(""); 
					Toast.makeText(SeBoPingMaActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show();
				} 
			}catch(NumberFormatException e){ 
				qishu_edit.setText(""); 
				Toast.makeText(SeBoPingMaActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show(); 
			}     
		}else{ 
			Toast.makeText(SeBoPingMaActivity.this, R.string.input_period,Toast.LENGTH_SHORT).show(); 
		} 
	}
}
