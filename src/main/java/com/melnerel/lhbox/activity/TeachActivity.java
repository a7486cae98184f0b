/*
 * Routes app start. On the first run, when FIRST_RUN is missing or true in MyPrefsFile, it clears
 * the flag and opens Teach_ViewPager; otherwise it opens Splashy. It finishes itself in both
 * cases, so it never stays on the back stack.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnerel.lhbox.R;

public class TeachActivity extends Activity {
	
	public static final String PREFS_NAME = "MyPrefsFile";
    public static final String FIRST_RUN = "first";
    
	private ImageView myImageView;
	private boolean first;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止横屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teach);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        first = settings.getBoolean(FIRST_RUN, true);
        
        Intent intent;
        if(first)
        {
	        // The flag is stored before the tutorial starts, so the tutorial appears only once
	        // even if it is left early.
	        SharedPreferences.Editor editor = settings.edit(); 	           
	        editor.putBoolean(FIRST_RUN, false);
	        editor.commit();	        
        
	        intent = new Intent(this, Teach_ViewPager.class);
			startActivity(intent);
        }
        else
        {
        	intent = new Intent(this, Splashy.class);
			startActivity(intent);
        }
        // Finishing here means Back from the next screen does not return to this one.
        finish();
	}
}
