/*
 * Settings screen with two checkboxes backed by the private SharedPreferences file named by
 * SP_NAME. The sound box starts from NEED_SOUND, which defaults to true, and a shared
 * BoxCheckedListener writes its new state on each toggle. Opening the options menu closes the
 * screen.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.melnerel.lhbox.R;

//设置
public class Setting extends Activity {
	CheckBox pushBox;
	CheckBox soundBox;
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	
	/**
	 * Public, so any class can open the same preferences file and keys.
	 */
	public static final String SP_NAME = "lhbd_sp";
	public static final String NEED_SOUND = "need_sound";
	public static final String FIRST_ENTER_APP = "FIRST_ENTER_APP";
	public static final String RUN_COUNT = "RUN_COUNT";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.setting);
		pushBox = (CheckBox)findViewById(R.id.push_box);
		soundBox = (CheckBox)findViewById(R.id.sound_box);
		
		preferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		editor = preferences.edit();
		
		// When the key has never been written, sound counts as on and the box starts checked.
		boolean needSound = preferences.getBoolean(NEED_SOUND, true);
		// The state is set before the listeners are attached, so this initial value does not
		// trigger a write.
		soundBox.setChecked(needSound);
		
		pushBox.setOnCheckedChangeListener(new BoxCheckedListener());
		soundBox.setOnCheckedChangeListener(new BoxCheckedListener());
	}
	
	/**
	 * Returning false means no menu is shown; the call only finishes the screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		finish();
		return false;
	}
	
	class BoxCheckedListener implements OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			// One listener class serves both boxes and tells them apart by view id.
			if(button.getId() == R.id.sound_box)
			{
				editor.putBoolean(NEED_SOUND, checked);
				// commit writes synchronously; its success result is not checked.
				editor.commit();
			}
		}
	}
}
