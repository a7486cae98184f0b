/*
 * Turns a finger lift inside an ad view into either a wall launch or an ad click. The lift opens
 * the wall only for the current ad with wallEntry 1 when it lands in the rightmost tenth of the ad
 * area. Every other lift goes to onAdClicked with the position as "x_y".
 */
package cn.tordenix.android;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class AdTouchListener implements View.OnTouchListener {
	final AdRotator rotator;

	AdTouchListener(AdRotator rotator) {
		this.rotator = rotator;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		boolean inBounds;
		if (motionevent.getX() >= 0.0F){
			if (motionevent.getY() >= 0.0F){
				if (motionevent.getX() < (float) view.getWidth()){
					  if (motionevent.getY() < (float) view.getHeight()){
						  inBounds =true;
					  }
					  else
						  inBounds =false;
				}
				else
					inBounds =false;
			}
			else
				inBounds=false;
		}
		else
			inBounds=false;
		boolean clicked;

		byte hit;
		// inBounds and this test check the same bounds, so hit is 1 exactly when the point is
		// inside the view.
		if (motionevent.getX() >= 0.0F && motionevent.getY() >= 0.0F
				&& motionevent.getX() < (float) view.getWidth()
				&& motionevent.getY() < (float) view.getHeight())
			hit = 1;
		else
			hit = (byte) (inBounds ? 1 : 0);

		if (motionevent.getAction() == MotionEvent.ACTION_UP && hit != 0) {
			clicked = true;
		} else {
			clicked = false;
		}
		if (clicked) {
			float x = motionevent.getX();
			float y = motionevent.getY();
			// 右侧十分之一区域为精品入口
			Rect rect = new Rect(rotator.adWidth-rotator.adWidth/10, 0, rotator.adWidth, rotator.adHeight);
			boolean inBoutique = rect.contains((int) x, (int) y);
			int i = rotator.currentIndex % rotator.ads.size();
			AdDownloader adDownloader = rotator.ads.get(i);
			// Only ads with wallEntry 1 have the wall strip; on other ads the strip counts as a
			// normal click.
			if (adDownloader.wallEntry==1&&inBoutique) {

				Intent intent = new Intent(rotator.activity,
						TordenixAdActivity.class);
				intent.putExtra("Wall", (new StringBuilder(String.valueOf(AdConfig.wallUrl)))
						.append("?").append(rotator.config.buildWallParams(rotator.adCode)).toString());
				rotator.activity.startActivity(intent);
			} else {
				rotator.onAdClicked((new StringBuilder(String.valueOf(x))).append("_").append(y).toString());
			}
		}

		// Returning true for down and move events keeps the gesture coming here so the up event
		// arrives; the handled lift returns false.
		return !clicked;
	}

}
