/*
 * Writes info-level Android log lines under one fixed tag, each prefixed by local time.
 */
package com.melnerel.lhbox.util;

import android.util.Log;

import java.util.Date;

public class LogWriter {

	private static final String TAG = "CN.LHBD";

	public static void write(String msg) {

		Log.i(TAG, new Date().toLocaleString() + "-" + msg);
	}

}
