/*
 * Runs as a started background service that polls lottery draw data on two java.util.Timer
 * schedules and reports results through broadcasts. One timer calls DataTask.getBenQiKaiJiang and
 * passes each non-null result to the Handler. There the result's period is compared with a value
 * in shared preferences, the data is broadcast with a CMD code, and the polling interval is
 * changed. The other timer checks the advert cache every 15 minutes and broadcasts
 * REFRESH_MAINMENU_ADS when the advert settings differ from the last ones seen. onCreate starts
 * both timers and onDestroy cancels both.
 */
package com.melnerel.lhbox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;

import com.melnerel.lhbox.cons.LhCons;
import com.melnerel.lhbox.model.Advert;
import com.melnerel.lhbox.util.DataTask;
import com.melnerel.lhbox.util.LogWriter;
import com.melnerel.lhbox.util.MyTimerTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Lottery extends Service {
	public static final String REFRESH_OPENINFO_ACTION = "REFRESH_OPENINFO_ACTION";
	public static final String OPEN_INFO = "OPEN_INFO";
	public static final String CMD = "CMD";
	public static final int REFRESH_OPEN_CODE = 10;// 本期开奖啦
	public static final int REFRESH_ALL = 20;// 刷新界面
	public static final int REFRESH_KJ_CODE = 15;// 官网还未公布但是开盘啦
	public static final int REFRESH_MAINMENU_ADS = 30;// 开奖时候 更新主界面广告
	public static final int REFRESH_CONTENT_ADS = 40;// 开奖时候 更新内容界面广告
	public static final int REFRESH_KJ = 50;// 官网公布且有开奖码
	public static final String REFRESH_KJINFO_ACTION = "REFRESH_KJINFO_ACTION";
	public static final String KJ_INFO = "KJ_INFO";

	/**
	 * Zero, so the first poll runs as soon as the timer is scheduled.
	 */
	private long delay = 0;
	/**
	 * Starting poll interval. The poll callback reassigns it to 60, 30 or 10 seconds, and the log
	 * line in each run prints the current value.
	 */
	private long span = 1000 * 10;// 刷新频率
	private Timer timer;
	private MyTimerTask task;
	/**
	 * Created along with the service object, so posted runnables run on that thread's looper;
	 * every poll result is turned into broadcasts there.
	 */
	private Handler handler = new Handler();
	private Object[] openInfo;
	ArrayList<String> ballInfo = new ArrayList<String>();
	private static SoundPool pool;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients start the service and receive its results as
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		try {
			startCheckOpenCode();
			checkAdsState();
		} catch (Exception err) {
			LogWriter.write("Lottery:" + err.toString());
		}

	}

	/**
	 * Baseline from the last advert check. It stays unset until the first non-null cache result,
	 * which only records the baseline and sends nothing.
	 */
	private int oldPositions;
	private int[] oldNums;
	Timer adTimer;
	TimerTask adTask;

	/** 每过15分钟检测是否需要更新广告信息 */
	private void checkAdsState() {
		new Thread() {
			public void run() {
				adTimer = new Timer();
				adTask = new TimerTask() {

					@Override
					public void run() {
						Advert newAdInfo = DataTask.checkCacheState();
						if (newAdInfo != null) {
							// 判断是否有更新
							if (oldNums == null) {
								oldNums = newAdInfo.showNums;
								oldPositions = newAdInfo.showPositions;

							} else {
								boolean changed = adsChanged(oldPositions,
										oldNums, newAdInfo);
								if (changed) {
									oldNums = newAdInfo.showNums;
									oldPositions = newAdInfo.showPositions;
									LogWriter.write("广告有更新，通知更新广告");
									// The baseline is replaced before the adverts are fetched, so
									// if getAdsInfo returns null, this change is not broadcast on
									// later checks.
									HashMap<String, ArrayList<Advert>> ads = DataTask
											.getAdsInfo(LhCons.GUANGGAO);
									// 如果有更新 通知主界面更改广告
									if (ads != null) {
										Intent intent = new Intent(
												REFRESH_OPENINFO_ACTION);
										intent.putExtra(CMD,
												REFRESH_MAINMENU_ADS);
										sendBroadcast(intent);
									}
								}
							}

						}
					}

				};
				// The first check runs at once, then every 900000 ms (15 minutes) on the timer's
				// own thread.
				adTimer.schedule(adTask, 0, 1000 * 60 * 15);
			}
		}.start();

	}

	// 比较当前缓存信息 与广告配置信息
	private boolean adsChanged(int lastPositions, int[] lastNums,
			Advert newAdInfo) {
		// Returns true on the first difference, checked in this order: modified flag, position
		// count, then each showNums entry. Only the new array's indices are compared, so a shorter
		// new array with a matching prefix counts as unchanged. A longer one, say length 4 against
		// 3, throws at index 3; the catch logs this and returns false.
		try {
			if (newAdInfo.modified) {
				// 广告有修改
				return true;
			} else if (newAdInfo.showPositions != lastPositions) {
				// 广告位有增加
				return true;
			} else {
				// 广告策略有更改
				for (int i = 0; i < newAdInfo.showNums.length; i++) {
					if (newAdInfo.showNums[i] != lastNums[i]) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception err) {
			LogWriter.write("比较广告信息错误：" + err.toString());
		}
		return false;
	}

	/** 开线程定时检测是否有开奖号码，有通知界面更新 */
	private void startCheckOpenCode() {
		new Thread() {
			public void run() {
				defineTimer();
				// The timer and task are built on this short-lived thread; the Timer then runs the
				// task on its own thread.
				timer.schedule(task, delay, span);
			}
		}.start();
	}

	/** 定义定时器，完成时通知界面更新 **/
	private void defineTimer() {
		timer = new Timer();
		task = new MyTimerTask() {
			public void run() {
				LogWriter.write("定时器刷新数据----span=(" + span + ") 毫秒");
				openInfo = DataTask.getBenQiKaiJiang();// 检测是本期有没有开奖 开奖信息都在openInfo
				if (openInfo != null) {
					// Keeps this run's array, because the next timer run may overwrite openInfo
					// before the posted runnable executes.
					final Object[] polledInfo = openInfo;
					// 发广播通知界面更新
					handler.post(new Runnable() {
						@Override
						public void run() {

							Intent intent = new Intent(REFRESH_OPENINFO_ACTION);
							intent.putExtra(OPEN_INFO, (Serializable) polledInfo);
							// 如果开奖了。就判断是否存储过(存储过必定是开奖过)
							SharedPreferences preferences = getSharedPreferences(
									"flag_peroid", Context.MODE_PRIVATE);
							String storedPeriod = preferences.getString(
									"peroid", "");

							// Element 28 of the polled array is matched against the saved "peroid"
							// value. A match means this period is already recorded, so polling
							// drops to once a minute.
							if (storedPeriod.equals(polledInfo[28].toString())) {

								// 本期未开奖代码，设定频率查看是否开奖
								task.setPeriod((span = 60 * 1000));// 1分钟查看一次本期开奖
								intent.putExtra(CMD, REFRESH_OPEN_CODE);

							} else {
								// For a different period, a second broadcast on
								// REFRESH_KJINFO_ACTION carries the same array. Element 18 decides
								// both CMD values: non-empty selects REFRESH_ALL with 30-second
								// polling, while null or empty selects REFRESH_KJ with 10-second
								// polling.
								Intent kjinfo = new Intent(REFRESH_KJINFO_ACTION);
								kjinfo.putExtra(KJ_INFO, (Serializable) polledInfo);
								// 开奖信息已经更新啦。
								if (polledInfo[18] != null
										&& !((String) polledInfo[18]).equals("")) {

									// 设置频率为30秒1次
									task.setPeriod((span = 30 * 1000));

									intent.putExtra(CMD, REFRESH_ALL);
									kjinfo.putExtra(CMD, REFRESH_ALL);

								} else {
									task.setPeriod((span = 10 * 1000));// 10秒查看一次本期开奖
									intent.putExtra(CMD, REFRESH_KJ);
									kjinfo.putExtra(CMD, REFRESH_KJ);

								}
								sendBroadcast(kjinfo);

							}

							// Sent in every branch, after the KJ broadcast when there is one,
							// carrying whichever CMD the branch chose.
							sendBroadcast(intent);
						}
					});

				}

			}

		};
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel(); // 将原任务从队列中移除
			timer = null;
		}
		// Also drops ballInfo; the advert timer is cancelled separately in onDestroy.
		ballInfo = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogWriter.write("Lottery---onDestroy");
		stopTimer();
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}

}
