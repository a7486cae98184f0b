/*
 * Shows two charts for a period count, fetched through DataTask.getShengXiaoPingMa. The count
 * comes from StaticsNews.period when the activity opens and is written back there when the button
 * accepts a new value, which triggers another load. updateUI fetches on a new thread into the data
 * field and hands off to the main thread through handler to swap charts and dismiss the progress
 * dialog.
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

public class ShengXiaoPingMaActivity extends Activity implements OnClickListener{
	/**
	 * Built on the main thread with the activity, so the worker thread can post view updates
	 * through it.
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
	 * Filled by the worker thread and read by the posted Runnable; overwritten on each refresh.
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
        hot.setText("生肖平碼熱圖");
        cold.setText("生肖平碼冷圖");
        oneview = (LinearLayout) findViewById(R.id.one_view);
        twoview = (LinearLayout) findViewById(R.id.two_view);
        // Opening with the shared count keeps this screen in step with the others that read
        // StaticsNews.period.
        qishu_edit.setText(StaticsNews.period);
        updateUI(StaticsNews.period);
	}

	private void updateUI(final String periods) {
		// A new dialog each call, made with the parent activity from getParent() as context.
		progdialog = CustomProgressDialog.createDialog(getParent()); 
		progdialog.setMessage("");
		progdialog.show();
		// With no network the worker thread is never started; the dialog is closed and a toast
		// shown.
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					data = DataTask.getShengXiaoPingMa(periods);
					handler.post(new Runnable() {
						public void run() {
							if (data != null) {
								ChartView one = new ChartView(ShengXiaoPingMaActivity.this);
								// The first chart uses rows 1 and 0 and the second rows 3 and 2,
								// so a non-null result must have four rows or more.
								one.init(data[1], data[0], ShengXiaoPingMaActivity.this);
								// Clearing first means a refresh replaces the earlier chart
								// instead of adding another.
								if (oneview.getChildCount() > 0)
									oneview.removeAllViews();
								oneview.addView(one);
								
								ChartView two = new ChartView(ShengXiaoPingMaActivity.this);
								two.init(data[3], data[2], ShengXiaoPingMaActivity.this);
								if (twoview.getChildCount() > 0)
									twoview.removeAllViews();
								twoview.addView(two);
							} else {
								Toast.makeText(ShengXiaoPingMaActivity.this,R.string.check_network, Toast.LENGTH_SHORT).show();
							}
							// Runs on both outcomes, so the dialog closes whether charts were
							// built or not.
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(ShengXiaoPingMaActivity.this, R.string.check_network,Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View arg0) {
		if(getCurrentFocus()!=null){  
			 ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
	                getCurrentFocus().getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);   
        }        
		// Taking focus onto the holder layout clears it from the edit box after hiding the
		// keyboard.
		temp.setFocusable(true); 
		temp.requestFocus(); 
		String periods = qishu_edit.getText().toString(); 
		// Worked cases: "100" loads; "0", "-3" and "1000" fail the range and clear the box; "ten"
		// throws NumberFormatException and clears it; "" asks for a period.
		if(periods != null && !periods.equals("")){ 
			try{ 
				int period = Integer.parseInt(periods); 
				if(period > 0 && period < 1000){ 
					// Saved to the shared count only after passing validation.
					StaticsNews.period = periods;
					updateUI(periods); 
				}else{ 
					qishu_edit.setText(""); 
					Toast.makeText(ShengXiaoPingMaActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show();
				} 
			}catch(NumberFormatException e){ 
				qishu_edit.setText(""); 
				Toast.makeText(ShengXiaoPingMaActivity.this, R.string.illegal_input,Toast.LENGTH_SHORT).show(); 
			}     
		}else{ 
			Toast.makeText(ShengXiaoPingMaActivity.this, R.string.input_period,Toast.LENGTH_SHORT).show(); 
		} 
	}
}
