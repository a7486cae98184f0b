package com.melnerel.lhbox.util;

import java.lang.reflect.Field;
import java.util.TimerTask;

/**
 * A TimerTask whose period can be changed while it is scheduled: the Timer reads the task's
 * period each time it schedules the next run, so the new period applies from the next run on.
 */
public abstract class MyTimerTask extends TimerTask {

	/**
	 * This reaches TordenixTask's private field by reflection. If the field cannot be found or
	 * set, the error is logged and the period stays as it was.
	 */
	public void setPeriod(long period) {
		try {
			Field field = TimerTask.class.getDeclaredField("period");
			field.setAccessible(true);
			// Timer.schedule keeps a fixed-delay period as a negative number.
			field.setLong(this, -period);
		} catch (Exception e) {
			LogWriter.write("setPeriod:" + e.toString());
		}
	}
}
