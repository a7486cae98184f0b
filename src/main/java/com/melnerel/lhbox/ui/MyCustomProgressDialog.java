/*
 * A centered dialog that reveals seven numbers one after another, each in its own ball view with a
 * sliding animation and a colored background, and that can play a per-number sound. createDialog
 * builds an instance, stores it in a static field, loads sounds for numbers 1 to 49 and wires the
 * close button. setMessage and animation then look their views up in that stored instance rather
 * than in the receiver. Closing the dialog and finishing the seventh animation both write true
 * under "flag" in the "flag_kj" preferences. Closing also clears the static field, which stops
 * onWindowFocusChanged from starting the frame animation until createDialog runs again.
 */
package com.melnerel.lhbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.util.ConverterMgr;

import java.util.HashMap;
import java.util.Map;

public class MyCustomProgressDialog extends Dialog{

	/**
	 * Kept so animations, preferences and the audio service can be reached after construction.
	 */
	private Context context = null;
	/**
	 * Latest dialog built by createDialog, shared by every instance; each createDialog call
	 * overwrites it and the close button sets it back to null.
	 */
	private static MyCustomProgressDialog myCustomProgressDialog = null;
	
	/**
	 * The seven ball views, filled by animation and read again from its listeners.
	 */
	TextView[] tvs = null;
    /**
     * Maps each number 1 to 49 to the id SoundPool.load returned for it; playSounds reads it.
     */
    Map<Integer, Integer> soundIds = null;
	int[] StreamID = new int[49];
	SoundPool sp = null;
	
	public MyCustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public MyCustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Must run before setMessage or animation, since those look views up on the static instance
	 * set here.
	 */
	public static MyCustomProgressDialog createDialog(final Context context){
		myCustomProgressDialog = new MyCustomProgressDialog(context,R.style.MyCustomProgressDialog);
		myCustomProgressDialog.setContentView(R.layout.mycustomprogressdialog);
		myCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Number N plays raw/aN.
		myCustomProgressDialog.sp = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		myCustomProgressDialog.soundIds = new HashMap<Integer, Integer>();
		for (int n = 1; n <= 49; n++) {
			// The raw resource is looked up by name at run time, so the sound files must be named
			// a1 to a49.
			int soundResId = context.getResources().getIdentifier("a" + n, "raw", context.getPackageName());
			// load returns its id at once while the sound decodes in the background, so a play
			// right after creation may be silent.
			myCustomProgressDialog.soundIds.put(n, myCustomProgressDialog.sp.load(context, soundResId, 1));
		}
		
		// The close button acts on the dialog that holds it, even after a newer one was created.
		final MyCustomProgressDialog dialog = myCustomProgressDialog;
		Button btn = (Button)myCustomProgressDialog.findViewById(R.id.button_close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a showing dialog is closed; a click on a hidden one does nothing.
				if(dialog.isShowing()) {
	            	SharedPreferences  preferences =  context.getSharedPreferences("flag_kj", Context.MODE_PRIVATE);
					SharedPreferences.Editor  editor =  preferences.edit();
					editor.putBoolean("flag", true);
					// commit writes synchronously, so the flag already reads true when the dialog
					// goes away.
					editor.commit();
					
					dialog.cancel();
					// Clearing the shared field makes onWindowFocusChanged return early on every
					// instance until createDialog runs again.
					myCustomProgressDialog = null;
	            } 
			}
		});
        return myCustomProgressDialog;
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus){
         
        if(myCustomProgressDialog  == null){
            return;
        }
         
        // The frame animation starts here rather than during creation because an AnimationDrawable
        // needs an attached window; this also runs when focus is lost. The view's background must
        // be an AnimationDrawable, or the cast throws.
        ImageView animView = (ImageView)findViewById(R.id.rl_mycustomdialog);
        AnimationDrawable animationDrawable = (AnimationDrawable)animView.getBackground();
        animationDrawable.start();
    }
	
	public MyCustomProgressDialog setTitile(String strTitle){
        return myCustomProgressDialog;
    }
     
    public MyCustomProgressDialog setMessage(String strMessage){
        // Looks the view up in the shared instance, not in this one; the null check lets a layout
        // without this view pass without error.
        TextView tvMsg = (TextView)myCustomProgressDialog.findViewById(R.id.tv_kj_title);
         
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }
         
        return myCustomProgressDialog;
    }
    
    /**
     * openInfo needs at least seven entries. Entry i is shown in ball i, zero-padded by
     * padTwoDigits, and colored by getColor on its string form.
     */
    public void animation(final Object[] openInfo) {
    	// The views are looked up again on each call, so they always come from the latest shared
    	// dialog.
    	tvs = new TextView[7];
		tvs[0] = (TextView)myCustomProgressDialog.findViewById(R.id.num1_kj);
		tvs[1] = (TextView)myCustomProgressDialog.findViewById(R.id.num2_kj);
		tvs[2] = (TextView)myCustomProgressDialog.findViewById(R.id.num3_kj);
		tvs[3] = (TextView)myCustomProgressDialog.findViewById(R.id.num4_kj);
		tvs[4] = (TextView)myCustomProgressDialog.findViewById(R.id.num5_kj);
		tvs[5] = (TextView)myCustomProgressDialog.findViewById(R.id.num6_kj);
		tvs[6] = (TextView)myCustomProgressDialog.findViewById(R.id.num7_kj);
		
		// Each ball is emptied first: getColor("") is 0, and setBackgroundResource(0) removes the
		// background, so numbers from an earlier run don't show while a ball waits its turn.
		tvs[0].setText("");
		tvs[0].setBackgroundResource(ConverterMgr.getColor(""));
		tvs[1].setText("");
		tvs[1].setBackgroundResource(ConverterMgr.getColor(""));
		tvs[2].setText("");
		tvs[2].setBackgroundResource(ConverterMgr.getColor(""));
		tvs[3].setText("");
		tvs[3].setBackgroundResource(ConverterMgr.getColor(""));
		tvs[4].setText("");
		tvs[4].setBackgroundResource(ConverterMgr.getColor(""));
		tvs[5].setText("");
		tvs[5].setBackgroundResource(ConverterMgr.getColor(""));
		tvs[6].setText("");
		tvs[6].setBackgroundResource(ConverterMgr.getColor(""));
    	
    	// Each ball gets its own Animation object because each carries its own listener; all seven
    	// last 1000 ms, so the full reveal takes about seven seconds.
    	Animation animation0 = AnimationUtils.loadAnimation(context, R.anim.yaojiang_move);
    	animation0.setDuration(1000);
    	final Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.yaojiang_move);
    	animation1.setDuration(1000);
    	final Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.yaojiang_move);
    	animation2.setDuration(1000);
    	final Animation animation3 = AnimationUtils.loadAnimation(context, R.anim.yaojiang_move);
    	animation3.setDuration(1000);
    	final Animation animation4 = AnimationUtils.loadAnimation(context, R.anim.yaojiang_move);
    	animation4.setDuration(1000);
    	final Animation animation5 = AnimationUtils.loadAnimation(context, R.anim.yaojiang_move);
    	animation5.setDuration(1000);
    	final Animation animation6 = AnimationUtils.loadAnimation(context, R.anim.yaojiang_move);
    	animation6.setDuration(1000);
    	
		// startAnimation only schedules the run for the next frame, so the listener set just after
		// it still receives onAnimationStart.
		tvs[0].startAnimation(animation0);
		animation0.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The number appears as its ball starts moving; for example openInfo[0] = 7 shows
				// "07" on the red drawable.
				tvs[0].setText(ConverterMgr.padTwoDigits(openInfo[0]));
				tvs[0].setBackgroundResource(ConverterMgr.getColor(openInfo[0] + ""));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvs[0].clearAnimation();
				// Each animation's end starts the next ball's, which chains the seven balls in
				// order 0 to 6.
				tvs[1].startAnimation(animation1);
			}

		});
		animation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tvs[1].setText(ConverterMgr.padTwoDigits(openInfo[1]));
				tvs[1].setBackgroundResource(ConverterMgr.getColor(openInfo[1] + ""));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvs[1].clearAnimation();
				tvs[2].startAnimation(animation2);
			}
		});
		animation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tvs[2].setText(ConverterMgr.padTwoDigits(openInfo[2]));
				tvs[2].setBackgroundResource(ConverterMgr.getColor(openInfo[2] + ""));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvs[2].clearAnimation();
				tvs[3].startAnimation(animation3);
			}
		});
		animation3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tvs[3].setText(ConverterMgr.padTwoDigits(openInfo[3]));
				tvs[3].setBackgroundResource(ConverterMgr.getColor(openInfo[3] + ""));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvs[3].clearAnimation();
				tvs[4].startAnimation(animation4);
			}
		});
		animation4.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tvs[4].setText(ConverterMgr.padTwoDigits(openInfo[4]));
				tvs[4].setBackgroundResource(ConverterMgr.getColor(openInfo[4] + ""));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvs[4].clearAnimation();
				tvs[5].startAnimation(animation5);
			}
		});
		animation5.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tvs[5].setText(ConverterMgr.padTwoDigits(openInfo[5]));
				tvs[5].setBackgroundResource(ConverterMgr.getColor(openInfo[5] + ""));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvs[5].clearAnimation();
				tvs[6].startAnimation(animation6);
			}
		});
		animation6.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tvs[6].setText(ConverterMgr.padTwoDigits(openInfo[6]));
				tvs[6].setBackgroundResource(ConverterMgr.getColor(openInfo[6] + ""));
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The last ball's end marks the reveal as done with the same flag the close button
				// writes.
				tvs[6].clearAnimation();
				SharedPreferences  preferences =  context.getSharedPreferences("flag_kj", Context.MODE_PRIVATE);
				SharedPreferences.Editor  editor =  preferences.edit();
				editor.putBoolean("flag", true);
				editor.commit();
			}
		});
    }
    
    /**
     * Plays the sound of number sound, mapped through soundIds to its SoundPool id. The current
     * music-stream volume is passed straight to SoundPool as both the left and right volume.
     */
    public void playSounds(int sound) {
    	AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A sound outside 1 to 49 has no key, so get returns null and unboxing it throws
        // NullPointerException. Priority 1, loop 0 and rate 1f play the sound once at normal
        // speed.
        sp.play(soundIds.get(sound), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f);
    }
}
