/*
 * Touch listener that consumes every event by returning true, so touches on its view go no
 * further.
 */
package cn.tordenix.android;

import android.view.MotionEvent;
import android.view.View;

final class InScreenTouchListener implements View.OnTouchListener
{
    private final InScreenAdLayout owner;
    InScreenTouchListener(InScreenAdLayout owner)
    {
        this.owner = owner;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return true;//消费所有触摸事件
    }
}
