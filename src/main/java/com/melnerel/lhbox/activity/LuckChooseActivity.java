/*
 * Draws seven distinct numbers from 1 to 49 behind an animated wheel and a sound. Pressing the
 * command image starts the wheel rotation, swaps the character image, disables itself, blanks the
 * seven slots and plays the sound, then calls drawNumbers and revealNumbers in that order.
 * revealNumbers fills the slots one after another through animation end listeners, and the last
 * one re-enables the command image. The sound's completion separately stops the wheel and restores
 * the character image. An ad banner is placed in ad_view, and its listener callbacks do nothing.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.melnerel.lhbox.R;
import com.melnerel.lhbox.util.ConverterMgr;

import java.util.ArrayList;
import java.util.Random;

/*
 * 手机摇奖
 */
public class LuckChooseActivity extends Activity implements AdsMogoListener{

	private RelativeLayout ad_view;
    private Button backtomenu;
	private ImageView iv_yaojiang,iv_cmd;
	ImageView iv_ren;
	/**
	 * Seven result slots; slot i shows list.get(i) once revealed.
	 */
	TextView[] tvs;
	/**
	 * Assigned near the end of onCreate and used by the click handler, so a draw depends on
	 * onCreate having finished; released and nulled in onDestroy.
	 */
	MediaPlayer mp = null;
	/**
	 * Raw list of boxed Integer values; null until the first draw, so revealNumbers must only run
	 * after drawNumbers has filled it.
	 */
	ArrayList list = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luckchoose);
		iv_yaojiang = (ImageView)this.findViewById(R.id.image_yaojiang);
		iv_ren = (ImageView)this.findViewById(R.id.renwu);
		backtomenu = (Button)findViewById(R.id.backto_menu);
		backtomenu.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();		
					}});
		ad_view = (RelativeLayout)findViewById(R.id.ad_view);
		//*************************广告位***************************************//
			
		AdsMogoLayout adsMogoLayout = new AdsMogoLayout(this,"YOUR_ADSMOGO_APP_KEY");
		adsMogoLayout.setAdsMogoListener(this);// Set up Listener
		ad_view.addView(adsMogoLayout);
		//**********************************************************************//	
		Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.yuan1), 154, 154, false);
		iv_yaojiang.setImageBitmap(bmp);
		iv_cmd = (ImageView)this.findViewById(R.id.image_cmd);
		// The click listener is registered before tvs and mp are assigned below; this works
		// because a click can only arrive after onCreate returns.
		iv_cmd.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				Animation operatingAnim = AnimationUtils.loadAnimation(LuckChooseActivity.this, 
						R.anim.luckchoose_yaojiang);
				operatingAnim.setInterpolator(new LinearInterpolator()); 
				iv_yaojiang.startAnimation(operatingAnim);
				iv_ren.setBackgroundResource(R.drawable.xiaosairen2);
				// Disabling the command image blocks a second draw while the chain of reveals is
				// running; animation6's end listener turns it back on.
				iv_cmd.setEnabled(false);
				
				// A background resource of 0 removes the coloured ball, so every slot is blank
				// until its reveal.
				tvs[0].setBackgroundResource(0);tvs[0].setText("");
				tvs[1].setBackgroundResource(0);tvs[1].setText("");
				tvs[2].setBackgroundResource(0);tvs[2].setText("");
				tvs[3].setBackgroundResource(0);tvs[3].setText("");
				tvs[4].setBackgroundResource(0);tvs[4].setText("");
				tvs[5].setBackgroundResource(0);tvs[5].setText("");
				tvs[6].setBackgroundResource(0);tvs[6].setText("");
				mp.start();
				// drawNumbers must come first, because revealNumbers reads list and does nothing
				// unless it holds seven numbers.
				drawNumbers();
				revealNumbers();

			}
		});
		// Before any draw the slots show 1 to 7, each padded by ConverterMgr.padTwoDigits and
		// coloured by ConverterMgr.getColor with the number as a string.
		tvs = new TextView[7];
		tvs[0] = (TextView)this.findViewById(R.id.num1_luckchoose);
		tvs[1] = (TextView)this.findViewById(R.id.num2_luckchoose);
		tvs[2] = (TextView)this.findViewById(R.id.num3_luckchoose);
		tvs[3] = (TextView)this.findViewById(R.id.num4_luckchoose);
		tvs[4] = (TextView)this.findViewById(R.id.num5_luckchoose);
		tvs[5] = (TextView)this.findViewById(R.id.num6_luckchoose);
		tvs[6] = (TextView)this.findViewById(R.id.num7_luckchoose);
		tvs[0].setText(ConverterMgr.padTwoDigits(1));
		tvs[0].setBackgroundResource(ConverterMgr.getColor("1"));
		tvs[1].setText(ConverterMgr.padTwoDigits(2));
		tvs[1].setBackgroundResource(ConverterMgr.getColor("2"));
		tvs[2].setText(ConverterMgr.padTwoDigits(3));
		tvs[2].setBackgroundResource(ConverterMgr.getColor("3"));
		tvs[3].setText(ConverterMgr.padTwoDigits(4));
		tvs[3].setBackgroundResource(ConverterMgr.getColor("4"));
		tvs[4].setText(ConverterMgr.padTwoDigits(5));
		tvs[4].setBackgroundResource(ConverterMgr.getColor("5"));
		tvs[5].setText(ConverterMgr.padTwoDigits(6));
		tvs[5].setBackgroundResource(ConverterMgr.getColor("6"));
		tvs[6].setText(ConverterMgr.padTwoDigits(7));
		tvs[6].setBackgroundResource(ConverterMgr.getColor("7"));
		
		mp = MediaPlayer.create(this, R.raw.yao);
		mp.setLooping(false);
		// When the sound ends, the character image is restored and the wheel rotation is cleared,
		// so the spin lasts as long as the sound rather than as long as the reveal chain.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				iv_ren.setBackgroundResource(R.drawable.xiaosairen);
				iv_yaojiang.clearAnimation();
			}
		});

	}


	/**
	 * Draws 7 distinct numbers in the range 1..49 in the order they were list. Repeated values
	 * are thrown away and drawn again, so the loop ends once the list reaches size 7.
	 */
	private void drawNumbers(){
		list = new ArrayList();
		Random random = new Random();
		boolean done = false;
		while(!done){
			// nextInt(49) yields 0 to 48, so adding 1 gives 1 to 49; a raw 48 becomes 49.
			int num = random.nextInt(49)+1;
			// A value already drawn is skipped without being added: drawing 12, 30, 12 leaves the
			// list at size 2 and the loop continues.
			if(!isContain(num, list)){
				list.add(num);
			}
			if(list.size()==7) done = true;
		}
	}
	/**
	 * The int argument is boxed to Integer, and contains compares with equals, so values match by
	 * number rather than by object.
	 */
	public boolean isContain(Integer num,ArrayList arrayList){
		return arrayList.contains(num);
	}
	/**
	 * Chains seven reveals: each animation's end listener fills in and starts the next slot, so
	 * the numbers appear strictly in list order. Nothing happens unless exactly 7 numbers were
	 * list.
	 */
	public void revealNumbers(){
		if(list.size() ==7){
			// Each slot gets its own Animation instance so each can carry its own end listener;
			// five run 600 ms and two run 500 ms, about 5*600+2*500 = 4000 ms for the whole chain.
			final Animation animation0 = AnimationUtils.loadAnimation(this, R.anim.yaojiang_move);animation0.setDuration(600);
			final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.yaojiang_move);animation1.setDuration(600);
			final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.yaojiang_move);animation2.setDuration(600);
			final Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.yaojiang_move);animation3.setDuration(600);
			final Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.yaojiang_move);animation4.setDuration(600);
			final Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.yaojiang_move);animation5.setDuration(500);
			final Animation animation6 = AnimationUtils.loadAnimation(this, R.anim.yaojiang_move);animation6.setDuration(500);

			// Only the first slot is filled here; each later slot is filled inside the previous
			// slot's end listener.
			tvs[0].setText(ConverterMgr.padTwoDigits(list.get(0)));
			// getColor takes the number's string form, so 7 is passed as "7".
			tvs[0].setBackgroundResource(ConverterMgr.getColor(list.get(0)+""));
			tvs[0].startAnimation(animation0);
			// The listener is attached right after startAnimation; the end callback comes on a
			// later frame, so it is still delivered.
			animation0.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Clearing the finished animation on the previous slot before starting the
					// next keeps only one slot animating at a time.
					tvs[0].clearAnimation();
					tvs[1].setText(ConverterMgr.padTwoDigits(list.get(1)));
					tvs[1].setBackgroundResource(ConverterMgr.getColor(list.get(1)+""));
					tvs[1].startAnimation(animation1);
				}
			});
			animation1.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					tvs[1].clearAnimation();
					tvs[2].setText(ConverterMgr.padTwoDigits(list.get(2)));
					tvs[2].setBackgroundResource(ConverterMgr.getColor(list.get(2)+""));
					tvs[2].startAnimation(animation2);
				}
			});
			animation2.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					tvs[2].clearAnimation();
					tvs[3].setText(ConverterMgr.padTwoDigits(list.get(3)));
					tvs[3].setBackgroundResource(ConverterMgr.getColor(list.get(3)+""));
					tvs[3].startAnimation(animation3);
				}
			});
			animation3.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					tvs[3].clearAnimation();
					tvs[4].setText(ConverterMgr.padTwoDigits(list.get(4)));
					tvs[4].setBackgroundResource(ConverterMgr.getColor(list.get(4)+""));
					tvs[4].startAnimation(animation4);
				}
			});
			animation4.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					tvs[4].clearAnimation();
					tvs[5].setText(ConverterMgr.padTwoDigits(list.get(5)));
					tvs[5].setBackgroundResource(ConverterMgr.getColor(list.get(5)+""));
					tvs[5].startAnimation(animation5);

				}
			});
			animation5.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					tvs[5].clearAnimation();
					tvs[6].setText(ConverterMgr.padTwoDigits(list.get(6)));
					tvs[6].setBackgroundResource(ConverterMgr.getColor(list.get(6)+""));
					tvs[6].startAnimation(animation6);

				}
			});
			animation6.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// The last slot has been revealed, so the command image is enabled again for
					// the next draw.
					tvs[6].clearAnimation();
					iv_cmd.setEnabled(true);
				}
			});
		}
	}
	protected void onDestroy() {
		// Releasing the player frees its resources, and setting the field to null keeps a second
		// release from running.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum arg0) {
		// Returns null for every platform value, supplying no custom adapter class.
		return null;
	}
	/**
	 * The ad callbacks from here to the end of the class only satisfy the listener interface; the
	 * banner is shown without this activity reacting to clicks, closes or requests.
	 */
	@Override
	public void onClickAd(String arg0) {
		
	}
	@Override
	public boolean onCloseAd() {
		// Always returns false, whatever the close request.
		return false;
	}
	@Override
	public void onCloseMogoDialog() {
		
	}
	@Override
	public void onFailedReceiveAd() {
		
	}
	@Override
	public void onRealClickAd() {
		
	}
	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {
		
	}
	@Override
	public void onRequestAd(String arg0) {
		
	}

}
